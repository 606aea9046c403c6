package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velbetro.sayhi.tutor.TutorActivity;
import com.velbetro.sayhi.viewhelper.RecentFragment;

import ext.adapter.AdapterWrapper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The home tabs and the screens reached from them: the arc menu's list/picture switch, the recent
 * chats page, the tutorial's pages and the rank list's two tabs.
 */
public class HomeScreensTest extends ServerTestCase {

    private static ChatrouletteNew startHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit()
                .putInt("rLaN", 1).putString("eml", "home@example.com").putString("pwd", "secret").commit();
        final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final ChatrouletteNew home = Robolectric.buildActivity(ChatrouletteNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** A touch down and up at the middle of what the view shows in the window. */
    private static void touch(View view) {
        final Rect r = new Rect();
        assertTrue(view.getGlobalVisibleRect(r));
        final long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.exactCenterX(), r.exactCenterY(), 0));
        }
    }

    /**
     * The find button stands whole in the window; pressed, it opens "List" and "Pictures" as buttons apart from it and
     * each other, with their labels whole and faded in; "Pictures" turns the nearby page to its picture wall.
     */
    @Test
    public void arcMenuSwitchesNearbyToPictures() {
        final ChatrouletteNew home = startHome();
        final UiWrapper ui = home.getMainController();
        final ViewGroup menu = home.findViewById(R.id.arc_menu);
        touch(menu.getChildAt(1));
        ChatActivityTest.opensAsButtons(home, menu, menu.getChildAt(1), home.findViewById(0), home.findViewById(1));
        touch(home.findViewById(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ui.getPagerAdapter().getTabPosition(0));
        final RecyclerView list = home.findViewById(android.R.id.list);
        assertTrue(list.getAdapter() instanceof AdapterWrapper);
    }

    @Test
    public void secondTabListsRecentChatsAndTapOpensTheChat() throws Exception {
        final android.content.Context app = RuntimeEnvironment.getApplication();
        ChatUtils.saveBuddy(app.getContentResolver(), new com.melrabex.chatroulette.structs.Buddy("7171", "Dora", 1));
        final android.content.ContentValues row = new android.content.ContentValues();
        row.put("_id", 7171L);
        row.put("myself", (short) 0);
        row.put("created", System.currentTimeMillis());
        app.getContentResolver().insert(com.renlevik.provider.RecentPadContract.CONTENT_URI, row);
        final ChatrouletteNew home = startHome();
        final ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, home.getMainController().getCurrentTab());
        final RecentFragment recent = (RecentFragment) home.getMainController().getPagerAdapter().getCurrentFragment();
        final RecyclerView list = recent.getView().findViewById(android.R.id.list);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
        }
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the start opened
        }
        // a tap while the list is re-laid out after a change finds no row and opens nothing
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void recentGroupChatTapOpensTheGroupChat() throws Exception {
        final android.content.ContentValues row = new android.content.ContentValues();
        row.put("_id", -9191L);
        row.put("myself", (short) -1);
        row.put("created", System.currentTimeMillis() + 60_000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(com.renlevik.provider.RecentPadContract.CONTENT_URI, row);
        final ChatrouletteNew home = startHome();
        final ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        final RecentFragment recent = (RecentFragment) home.getMainController().getPagerAdapter().getCurrentFragment();
        final RecyclerView list = recent.getView().findViewById(android.R.id.list);
        final app.adapter.ChatListAdapter adapter = home.getMainController().getPagerAdapter().getContactAdapter();
        View groupRow = null;
        for (int i = 0; i < 50 && groupRow == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            for (int k = 0; k < list.getChildCount(); k++) {
                final int pos = list.getChildAdapterPosition(list.getChildAt(k));
                if (pos >= 0 && adapter.getItemAt(pos) instanceof com.melrabex.chatroulette.structs.Group) {
                    groupRow = list.getChildAt(k);
                }
            }
        }
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the start opened
        }
        groupRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatGroupActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9191", ((com.melrabex.chatroulette.structs.Group) chat.getParcelableExtra("chrl.dt")).getId());
    }

    @Test
    public void recentChatsListAgainAfterVisitingContacts() {
        final ChatrouletteNew home = startHome();
        final ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        final RecentFragment recent = (RecentFragment) home.getMainController().getPagerAdapter().getCurrentFragment();
        // two pages away the recent page's view is dropped; back on it, the same page makes a new one
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(recent, home.getMainController().getPagerAdapter().getCurrentFragment());
        final RecyclerView list = recent.getView().findViewById(android.R.id.list);
        assertSame(home.getMainController().getPagerAdapter().getContactAdapter(), list.getAdapter());
    }

    @Test
    public void tutorialHasFourPages() {
        final TutorActivity tutor = Robolectric.buildActivity(TutorActivity.class).setup().get();
        final ViewPager pager = tutor.findViewById(R.id.guide_content);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(Map.of(R.id.action_skip, tutor.getString(R.string.skip)), menuItems(tutor));
    }

    @Test
    public void rankListSwitchesTabs() {
        final RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class).setup().get();
        final View toFemale = ranks.findViewById(android.R.id.button1);
        final View toMale = ranks.findViewById(android.R.id.button2);
        // only the button leading to the other tab is enabled
        assertTrue(toFemale.isEnabled() != toMale.isEnabled());
        if (toFemale.isEnabled()) {
            toFemale.performClick();
            assertFalse(toFemale.isEnabled());
            assertTrue(toMale.isEnabled());
        } else {
            toMale.performClick();
            assertFalse(toMale.isEnabled());
            assertTrue(toFemale.isEnabled());
        }
    }

    @Test
    public void pickedThemeIsKeptAndHomeRestarts() {
        final ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class,
                new Intent().putExtra("chrl.dt", 3)).setup().get();
        final Intent picked = new Intent().putExtra("chrl.dt", "com.example.easyroid.theme.blue");
        UiWrapper.onThemeResult(explore, android.app.Activity.RESULT_OK, picked);
        assertEquals("com.example.easyroid.theme.blue", AppPrefs.getSavedPassKey(explore));
        assertTrue(explore.isFinishing());
        assertEquals(999, shadowOf(explore).getResultCode());
        // the theme already in use leaves the screen open
        final ExploreActivity again = Robolectric.buildActivity(ExploreActivity.class,
                new Intent().putExtra("chrl.dt", 3)).setup().get();
        UiWrapper.onThemeResult(again, android.app.Activity.RESULT_OK, picked);
        assertFalse(again.isFinishing());
    }

    @Test
    public void sharedTextGoesToThePickedChat() throws Exception {
        final android.content.Context app = RuntimeEnvironment.getApplication();
        final com.melrabex.chatroulette.structs.Buddy friend = new com.melrabex.chatroulette.structs.Buddy("4321", "Ann", 1);
        ChatUtils.saveBuddy(app.getContentResolver(), friend);
        final android.content.ContentValues row = new android.content.ContentValues();
        row.put("_id", 4321L);
        row.put("myself", (short) 0);
        row.put("created", System.currentTimeMillis());
        app.getContentResolver().insert(com.renlevik.provider.RecentPadContract.CONTENT_URI, row);

        final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        final BuddyListActivity picker = Robolectric.buildActivity(BuddyListActivity.class, share).setup().get();
        final RecyclerView list = picker.findViewById(android.R.id.list);
        for (int i = 0; i < 50 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
        }
        list.getChildAt(0).performClick();
        Intent chat = null;
        for (int i = 0; i < 50 && chat == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            chat = shadowOf(picker).getNextStartedActivity();
        }
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("look at this", chat.getStringExtra("chrl.txt"));
        assertTrue(picker.isFinishing());
    }

    private static View withTag(View v, Object tag) {
        if (tag.equals(v.getTag()) && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            final android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                final View found = withTag(g.getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void morePageOpensExploreAndBuyPoints() {
        final ChatrouletteNew home = startHome();
        final ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        final View page = home.getMainController().getPagerAdapter().getCurrentFragment().getView();
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the start opened
        }
        withTag(page, 1).performClick();
        final Intent explore = shadowOf(home).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), explore.getComponent().getClassName());
        assertEquals(0, explore.getIntExtra("chrl.dt", -1));
        withTag(page, 3).performClick();
        assertEquals(com.velbetro.sayhi.points.BuyPointsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
