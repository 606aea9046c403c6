package com.velbetro.sayhi.profile;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import app.request.BaseRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The profile opened from a link: the user the link names is shown, and a tap opens the site. */
public class ProfileOthersInstantActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    @Test
    public void aProfileLinkShowsThatUserAndTapsOpenTheSite() throws Exception {
        final Buddy other = ProfileOthersNewActivityTest.otherAndMe("Nia", "Ola");
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chatapp.example/p/" + other.getId() + "/"))
                .setClass(RuntimeEnvironment.getApplication(), ProfileOthersInstantActivity.class);
        final ProfileOthersInstantActivity p = Robolectric.buildActivity(ProfileOthersInstantActivity.class, link).setup().get();
        final TextView name = p.findViewById(R.id.name_text);
        await(() -> name != null && "Nia".contentEquals(name.getText()));
        assertEquals("Nia", name.getText().toString());
        assertEquals(other.getId(), ((TextView) p.findViewById(R.id.id_text)).getText().toString());
        assertEquals(p.getString(R.string.dt_astro), ProfileOthersNewActivityTest.labelOf(p.findViewById(R.id.detail4)));
        // the avatar and name lines start below the bar's back arrow and title
        final int[] avatar = new int[2];
        p.findViewById(R.id.avatar_image).getLocationInWindow(avatar);
        assertTrue(avatar[1] >= p.findViewById(R.id.toolbar).getBottom());

        p.findViewById(R.id.chat_button).performClick();
        final Intent site = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
    }
}
