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
        ServiceStub.hiNo = "";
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

    private static ChatrouletteNew startHomeAt(String city, double lat) {
        RouletteService.currentLocation = new MyLocation(lat, 4.8, city, "", "");
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit()
                .putInt("rLaN", 1).putString("eml", "home@example.com").putString("pwd", "secret").commit();
        final ChatrouletteNew home = Robolectric.buildActivity(ChatrouletteNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Runs the main looper and lays the list out until it shows at least n rows' worth of items (5 s at most). */
    private static void awaitItems(RecyclerView list, int n) throws Exception {
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < n || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
        }
    }

    @Test
    public void pullToRefreshJustAfterTheStartKeepsThePeople() throws Exception {
        final String city = "Pull" + System.nanoTime();
        TestAccounts.signUp("Near", ServiceStub.interestIn == 0 ? 0 : 1, city, 45, 4.8);
        // the searches carry the session of the last account signed in: the viewer
        final TestAccounts.Account me = TestAccounts.signUp("Me", 0, city, 45, 4.8);
        final ChatrouletteNew home = startHomeAt(city, 45);
        final RecyclerView list = home.findViewById(android.R.id.list);
        awaitItems(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        final FindFragment find = (FindFragment) home.getMainController().getPagerAdapter().getCurrentFragment();
        final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = find.getView().findViewById(com.velbetro.sayhi.R.id.progressbar);
        find.onRefresh();
        for (int i = 0; i < 100 && swipe.isRefreshing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        awaitItems(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Near", ((Buddy) home.getMainController().getPagerAdapter().getFindList().getItemForPosition(0)).getName());

        // a minute later a pull asks the server again and finds the newcomer too
        TestAccounts.signUp("Later", ServiceStub.interestIn == 0 ? 0 : 1, city, 45, 4.8);
        me.use();
        FindFragment.lastRefreshTime -= 61_000L;
        Thread.sleep(250);
        find.onRefresh();
        for (int i = 0; i < 100 && (swipe.isRefreshing() || list.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        final String city = "Page" + System.nanoTime();
        for (int i = 0; i < 25; i++) {
            TestAccounts.signUp("P" + i, ServiceStub.interestIn == 0 ? 0 : 1, city, 46, 4.8);
            Thread.sleep(2);
        }
        TestAccounts.signUp("Me", 0, city, 46, 4.8);
        final ChatrouletteNew home = startHomeAt(city, 46);
        final RecyclerView list = home.findViewById(android.R.id.list);
        awaitItems(list, 20);
        assertEquals(20, list.getAdapter().getItemCount());
        Thread.sleep(250);
        list.scrollToPosition(19);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // a drag at the end of the list, as the finger moves it
        final java.lang.reflect.Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        awaitItems(list, 25);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void groupSectionListsTheGroupsNearby() throws Exception {
        final String city = "Grp" + System.nanoTime();
        final TestAccounts.Account owner = TestAccounts.signUp("Owner", 0, city, 47, 4.8);
        final app.group.request.CreateGroupRequest create = new app.group.request.CreateGroupRequest(owner.hi,
                new MyLocation(47, 4.8, city, "", ""), "Club " + city, "all welcome", null, "", city);
        assertEquals(0, create.execute());
        final TestAccounts.Account me = TestAccounts.signUp("Me", 0, city, 47, 4.8);
        com.velbetro.sayhi.GroupTests.serviceSignIn(me, "pw-Me");
        ServiceStub.hiNo = me.hi;
        final ChatrouletteNew home = startHomeAt(city, 47);
        final android.view.View item = new android.view.View(home);
        item.setId(3);
        home.getMainController().onClick(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, home.getMainController().getPagerAdapter().getTabPosition(0));
        final RecyclerView list = home.findViewById(android.R.id.list);
        awaitItems(list, 1);
        final com.melrabex.chatroulette.structs.Group g = (com.melrabex.chatroulette.structs.Group)
                home.getMainController().getPagerAdapter().getFindList().getItemForPosition(0);
        assertEquals("Club " + city, g.getName());
        assertEquals(create.response.getString("gid"), g.getId());
    }
}
