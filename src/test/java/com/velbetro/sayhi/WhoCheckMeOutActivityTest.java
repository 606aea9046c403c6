package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The people who may check the user out: the first page from the stand-in, the next one once the
 * list is scrolled to its end, a tap opens the profile.
 */
public class WhoCheckMeOutActivityTest extends ServerTestCase {

    @After
    public void signOut() {
        RouletteService.currentLocation = null;
        BaseRequest.sessionId = null;
        IMWrap.getInstance().clearBuddyList();
    }

    private static void waitFor(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter().getCount() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void visitorsArePagedAndOpenTheirProfile() throws Exception {
        final String city = "Visby" + System.nanoTime();
        for (int i = 0; i < 21; i++) {
            TestAccounts.signUp("Vis" + i, 1, city, 57.6, 18.3);
        }
        TestAccounts.signUp("Me", 0, city, 57.6, 18.3);
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit().putInt("gender", 0).commit();
        RouletteService.currentLocation = new MyLocation(57.6, 18.3, city, "", "");

        final WhoCheckMeOutActivity screen = Robolectric.buildActivity(WhoCheckMeOutActivity.class,
                new Intent().putExtra("chrl.dt", "Visitors")).setup().get();
        final ListView list = screen.findViewById(android.R.id.list);
        waitFor(list, 20);
        assertEquals(20, list.getAdapter().getCount());
        // the end of the list asks for the next page
        screen.onScroll(list, 10, 10, 20);
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(list, 21);
        assertEquals(21, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        assertEquals(ProfileOthersNewActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
