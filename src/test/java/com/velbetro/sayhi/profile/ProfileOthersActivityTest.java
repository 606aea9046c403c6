package com.velbetro.sayhi.profile;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ServerTestCase;

import app.request.BaseRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older profile screen (list layout), opened from its Intent: the profile, then all fields on "more". */
public class ProfileOthersActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    @Test
    public void showsTheFetchedProfileAndAllFieldsOnMore() throws Exception {
        final Buddy other = ProfileOthersNewActivityTest.otherAndMe("Uma", "Leo");
        other.setIconLink("");
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOthersActivity.class)
                .putExtra("chrl.dt", (Parcelable) other);
        final ProfileOthersActivity p = Robolectric.buildActivity(ProfileOthersActivity.class, intent).setup().get();
        final TextView name = p.findViewById(android.R.id.title);
        await(() -> "Uma".contentEquals(name.getText()));
        assertEquals("Uma", name.getText().toString());

        final ListView list = p.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        // "more" takes the profile the screen fetched; asked while that fetch runs, it does nothing
        await(() -> IMWrap.getInstance().profileCache.containsKey(other.getUserId()));
        list.getAdapter().getView(3, null, list).performClick();
        await(() -> list.getFooterViewsCount() == 0);
        assertEquals(26, list.getAdapter().getCount());
    }
}
