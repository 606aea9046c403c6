package com.velbetro.sayhi.chatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import common.utils.BuddyFinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The find page of the home screen: the people nearby from the stand-in, and a tap on one opens
 * the person's profile.
 */
public class FindFragmentTest extends ServerTestCase {

    @Before
    @After
    public void signOut() {
        RouletteService.currentLocation = null;
        BaseRequest.sessionId = null;
        // the finder keeps the people found for the process
        BuddyFinder.getInstance(RuntimeEnvironment.getApplication()).reset();
    }

    @Test
    public void listsPeopleNearbyAndTapOpensProfile() throws Exception {
        final double lat = 40 + (System.nanoTime() % 1000) / 100.0;
        // of the gender the user looks for
        TestAccounts.signUp("Near", ServiceStub.interestIn == 0 ? 0 : 1, "Lyon", lat, 4.8);
        TestAccounts.signUp("Me", 0, "Lyon", lat, 4.8);
        RouletteService.currentLocation = new MyLocation(lat, 4.8, "Lyon", "", "");
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit()
                .putInt("rLaN", 1).putString("eml", "home@example.com").putString("pwd", "secret").commit();
        final ChatrouletteNew home = Robolectric.buildActivity(ChatrouletteNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = home.findViewById(android.R.id.list);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
        }
        final Buddy first = (Buddy) home.getMainController().getPagerAdapter().getFindList().getItemForPosition(0);
        assertEquals("Near", first.getName());
        list.getChildAt(0).performClick();
        final Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileOthersNewActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.toUri(0).contains(first.getId()) || profile.getExtras().toString().contains(first.getId()));
    }
}
