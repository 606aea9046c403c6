package com.velbetro.sayhi.viewhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.request.BaseRequest;
import app.request.TestAccounts;
import b.d.a.c.request.GetWeiboRequest;

import com.ui.AuthEvent;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.ServerTestCase;

import common.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The older home's pieces opened from an Intent: the transparent launcher's actions and its
 * TikTok binding, viewhelper's hot list and More pages hosted by the home screen, and the
 * anti-fraud, rules and tips pages.
 */
public class OlderHomeTest extends ServerTestCase {

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static Intent mode(int subject) {
        return new Intent(RuntimeEnvironment.getApplication(), TransparentLauncherActivity.class)
                .putExtra(Intent.EXTRA_SUBJECT, subject);
    }

    @Test
    public void launcherRunsTheActionItsExtraPicks() {
        // 1 opens the home screen and closes
        final TransparentLauncherActivity home = Robolectric.buildActivity(TransparentLauncherActivity.class, mode(1)).setup().get();
        assertEquals(ChatrouletteNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // 2 asks for a picture and keeps the one picked
        final TransparentLauncherActivity pick = Robolectric.buildActivity(TransparentLauncherActivity.class, mode(2)).setup().get();
        final Intent asked = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertFalse(pick.isFinishing());
        shadowOf(pick).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals(Uri.parse("content://media/7"), MediaUtils.photoUri);
        assertTrue(pick.isFinishing());
        // other values close at once
        assertTrue(Robolectric.buildActivity(TransparentLauncherActivity.class, mode(9)).setup().get().isFinishing());
    }

    @Test
    public void tikTokAuthorizationIsBoundToTheAccount() throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp("Tiko", 52.5, 13.4);
        EventBus.getDefault().postSticky(new AuthEvent(6, new String[] {"tt-open-42", "tok", "", "Tiko T"}));
        final ActivityController<TransparentLauncherActivity> c =
                Robolectric.buildActivity(TransparentLauncherActivity.class, mode(5)).create().start();
        // the sticky event is taken once
        assertNull(EventBus.getDefault().getStickyEvent(AuthEvent.class));
        String bound = "";
        for (int i = 0; i < 100 && !bound.equals("tt-open-42"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final GetWeiboRequest read = new GetWeiboRequest(me.hi);
            assertEquals(0, read.execute());
            bound = read.response.optString("d");
        }
        assertEquals("tt-open-42", bound);
        c.stop();
    }

    private static ChatrouletteNew home(androidx.fragment.app.Fragment page) {
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit()
                .putInt("rLaN", 1).putString("eml", "home@example.com").putString("pwd", "secret").commit();
        final ChatrouletteNew home = Robolectric.buildActivity(ChatrouletteNew.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the start opened
        }
        return home;
    }

    @Test
    public void hotlistPageReloadsOnPull() {
        final HotlistFragment page = HotlistFragment.newInstance(0);
        final ChatrouletteNew home = home(page);
        assertEquals(home.getMainController().getPagerAdapter().getListAdapter(), page.getRecyclerView().getAdapter());
        // signed out, a pull ends at once
        page.refreshLayout.setRefreshing(true);
        page.onRefresh();
        assertFalse(((SwipeRefreshLayout) page.getView()).isRefreshing());
    }

    @Test
    public void rulesAndAntiFraudPagesListTheirImages() throws Exception {
        final androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        AntiFraudActivity.startRulesPage(host);
        final Intent rules = shadowOf(host).getNextStartedActivity();
        final AntiFraudActivity page = Robolectric.buildActivity(AntiFraudActivity.class, rules).setup().get();
        final androidx.recyclerview.widget.RecyclerView list = page.findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getItemCount());
        // without the extra: the anti-fraud pages, ten in English
        final AntiFraudActivity fraud = Robolectric.buildActivity(AntiFraudActivity.class).setup().get();
        final androidx.recyclerview.widget.RecyclerView pages = fraud.findViewById(android.R.id.list);
        assertEquals(10, pages.getAdapter().getItemCount());
        // the first page's picture (anti_fraud/en01) comes from the resource host
        final android.widget.ImageView first = (android.widget.ImageView) pages.getChildAt(0);
        for (int i = 0; i < 100 && first.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(first.getDrawable() != null);
    }

    @Test
    public void morePageShowsCommonPluginsAndOpensExplore() {
        final MoreFragment page = MoreFragment.newInstance(0);
        final ChatrouletteNew home = home(page);
        // the built-in plug-ins fill the common box
        final android.widget.TextView firstLabel = (android.widget.TextView)
                ((android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(4110)).getChildAt(1)).getChildAt(0);
        assertEquals(home.getString(com.velbetro.sayhi.R.string.plugin_who_check_me_out), firstLabel.getText().toString());
        home.findViewById(3110).performClick();
        final org.robolectric.shadows.ShadowActivity.IntentForResult explore = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(com.velbetro.sayhi.ExploreActivity.class.getName(), explore.intent.getComponent().getClassName());
        assertEquals(2, explore.intent.getIntExtra("chrl.dt", -1));
        assertEquals(1514, explore.requestCode);
    }

    @Test
    public void contactsPageListsThePhonebookAndShowsEmptyGroups() throws Exception {
        final android.content.ContentValues row = new android.content.ContentValues();
        row.put("_id", 6161L);
        // the pad database is one per process: rows other tests left stay in it
        RuntimeEnvironment.getApplication().getContentResolver().delete(com.renlevik.provider.PhonebookPadContract.CONTENT_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().insert(com.renlevik.provider.PhonebookPadContract.CONTENT_URI, row);
        final ContactsFragment page = ContactsFragment.newInstance(0);
        final ChatrouletteNew home = home(page);
        final androidx.recyclerview.widget.RecyclerView list = page.getView().findViewById(com.velbetro.sayhi.R.id.list_hotlist);
        assertEquals(home.getMainController().getListAdapters().getListAdapter(), list.getAdapter());
        // the view model loads the cursor off the main thread
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // a groups page is no cursor: its empty text shows while no group is known (earlier tests may have listed some)
        com.velbetro.sayhi.ServiceStub.groupList = null;
        final ContactsFragment groups = ContactsFragment.newInstance(1);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, groups).commitNow();
        assertEquals(android.view.View.VISIBLE, groups.getView().findViewById(com.velbetro.sayhi.R.id.tv_empty_list).getVisibility());
    }

    @Test
    public void olderPagerShowsItsPagesAndReloadsTheHotlist() {
        final ChatrouletteNew home = home(new androidx.fragment.app.Fragment());
        final com.renlevik.adapter.ChatroulettePagerAdapter pager =
                new com.renlevik.adapter.ChatroulettePagerAdapter(home, home.getMainController());
        final androidx.viewpager.widget.ViewPager view = new androidx.viewpager.widget.ViewPager(home);
        view.setId(0x00c0ffee); // an id the home itself does not use
        ((android.view.ViewGroup) home.findViewById(android.R.id.content)).addView(view);
        view.setAdapter(pager);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.getCurrentFragment() instanceof com.velbetro.sayhi.chatview.FindFragment);
        view.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.getCurrentFragment() instanceof HotlistFragment);
        // a new value for the shown page reloads it: the hot list shows groups
        pager.setPageValue(3, 1, false);
        assertEquals(1, pager.getHotlistHelper().listType);
        assertEquals(1, pager.getPageValue(3));
    }
}
