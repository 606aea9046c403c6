package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The rank list of the user's country: the first page from the stand-in, the next one at the end
 * of the list, a tap opens the profile.
 */
public class RankListActivityTest extends ServerTestCase {

    @Before
    @After
    public void signOut() throws Exception {
        RouletteService.currentLocation = null;
        BaseRequest.sessionId = null;
        // the lists IMWrap keeps for the process: this test's country only
        for (String name : new String[] {"rankList", "rankListTwo"}) {
            final java.lang.reflect.Field cached = IMWrap.class.getDeclaredField(name);
            cached.setAccessible(true);
            cached.set(IMWrap.getInstance(), null);
        }
    }

    private static void waitFor(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter().getCount() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void ranksArePagedAndOpenTheProfile() throws Exception {
        final String city = "Narvik" + System.nanoTime();
        for (int i = 0; i < 21; i++) {
            TestAccounts.signUp("Rank" + i, 0, city, 68.4, 17.4);
        }
        // a man's list opens on the women's ranking (tab 0)
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit().putInt("gender", 1).commit();
        RouletteService.currentLocation = new MyLocation(68.4, 17.4, city, "", "");

        final RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class).setup().get();
        final ListView list = ranks.findViewById(android.R.id.list);
        waitFor(list, 20);
        assertEquals(20, list.getAdapter().getCount());
        ranks.onScroll(list, 10, 10, 20);
        ranks.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(list, 21);
        assertEquals(21, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        assertEquals(ProfileOthersNewActivity.class.getName(),
                shadowOf(ranks).getNextStartedActivity().getComponent().getClassName());
    }
}
