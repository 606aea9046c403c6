package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import app.dialog.ShoutDialog;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.dialog.SearchDialog;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.adapter.BuddyAdapter;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older panel home: opened by its Intent after a stored login, it logs in against the stand-in
 * and lists the people nearby; its panels (buddies, profile, apps), the shout, the search by id, the
 * server's error codes and the exit prompt.
 */
public class ChatrouletteTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestAccounts.Account me;

    @Before
    public void bindService() {
        final RouletteService service = Robolectric.buildService(RouletteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouletteService.class),
                service.onBind(new Intent("com.renlevik.roulette")));
    }

    /** The homes a test opened: detached afterwards, so the shared IMWrap pages no nearby list for a later test. */
    private static final java.util.List<Chatroulette> HOMES = new java.util.ArrayList<>();

    @After
    public void signOut() {
        for (Chatroulette home : HOMES) {
            IMWrap.getInstance().detach(home);
        }
        HOMES.clear();
        RouletteService.currentLocation = null;
        BaseRequest.sessionId = null;
        IMWrap.getInstance().clearBuddyList();
    }

    /** Signs up two neighbours and the user in a new city, and stores the user's login as the app does. */
    private void storeLoginWithNeighbours() throws Exception {
        final String city = "Lund" + System.nanoTime();
        TestAccounts.signUp("Ann", 1, city, 55.70, 13.19);
        TestAccounts.signUp("Ben", 1, city, 55.70, 13.19);
        me = TestAccounts.signUp("Me", 0, city, 55.70, 13.19);
        AppPrefs.saveAccount(me.hi, app, "", "pw-Me", null);
        RouletteService.currentLocation = new MyLocation(55.70, 13.19, city, "", "");
        // the sign-ups leave a session set; the home logs in by itself
        BaseRequest.sessionId = null;
    }

    private static Chatroulette open() {
        final Chatroulette home = Robolectric.buildActivity(Chatroulette.class,
                new Intent(RuntimeEnvironment.getApplication(), Chatroulette.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HOMES.add(home);
        return home;
    }

    private static void await(String what, Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    private Chatroulette openLoggedIn() throws Exception {
        storeLoginWithNeighbours();
        final Chatroulette home = open();
        await("nearby list", () -> home.listAdapter != null && home.listAdapter.getCount() >= 2);
        return home;
    }

    @Test
    public void storedLoginListsNearbyAndRowOpensProfile() throws Exception {
        final Chatroulette home = openLoggedIn();
        assertTrue(IMWrap.getInstance().isLoggedIn());
        final ListView list = home.findViewById(android.R.id.list);
        // the home, hidden while it logs in, shows
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        shadowOf(list).performItemClick(0);
        final Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileOthersNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((Buddy) home.listAdapter.getItem(0)).getId(),
                ((Buddy) next.getParcelableExtra("chrl.dt")).getId());
    }

    @Test
    public void nearbyRowMenuBlocksAndMenuPicksAvatar() throws Exception {
        final Chatroulette home = openLoggedIn();
        final Buddy first = (Buddy) home.listAdapter.getItem(0);
        if (ServiceStub.chatSet == null) {
            ServiceStub.chatSet = new java.util.HashSet<String>();
        }
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        home.onContextItemSelected(new RoboMenuItem(5) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        assertTrue(IMWrap.getInstance().isBlocked(first.getId()));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_upload_avatar));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        final ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(991, pick.requestCode);
    }

    @Test
    public void firstRunAndScreenPasswordComeFirst() {
        final Chatroulette fresh = open();
        assertEquals(FirstTimeNewActivity.class.getName(),
                shadowOf(fresh).getNextStartedActivityForResult().intent.getComponent().getClassName());

        AppPrefs.saveScramblePassword(app, "1234");
        final Chatroulette locked = Robolectric.buildActivity(Chatroulette.class).create().get();
        HOMES.add(locked);
        assertTrue(locked.isFinishing());
        assertEquals(ScreenPasswordActivity.class.getName(),
                shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buddyPanelTabsSplitBlockedAndOpenProfile() {
        AppPrefs.saveAccount("20000999", app, "", "pw", null);
        final Chatroulette home = open();
        home.onClick(home.findViewById(android.R.id.icon));
        final ListView list = home.findViewById(android.R.id.widget_frame);
        final Buddy kim = new Buddy("30000001", "Kim", 1);
        final Buddy lou = new Buddy("30000002", "Lou", 0);
        home.buddyAdapter.setBuddies(Arrays.asList(kim, lou));
        // the blocked set as a login loads it
        ServiceStub.chatSet = new java.util.HashSet<String>();
        IMWrap.getInstance().setBlocked(lou.getId(), true);
        try {
            home.onClick(home.findViewById(BuddyAdapter.TAB_BLOCKED));
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Lou", home.buddyAdapter.getBuddy(0).getName());
            home.onClick(home.findViewById(BuddyAdapter.TAB_PEOPLE));
            assertEquals(1, list.getAdapter().getCount());
            shadowOf(list).performItemClick(0);
            final Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(ProfileOthersNewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Kim", ((Buddy) next.getParcelableExtra("chrl.dt")).getName());
        } finally {
            IMWrap.getInstance().setBlocked(lou.getId(), false);
        }
    }

    @Test
    public void profilePanelShowsAccountAndPoints() {
        AppPrefs.saveAccount("20000998", app, "", "pw", null);
        ServiceStub.points = 42;
        final Chatroulette home = open();
        home.onClick(home.findViewById(android.R.id.icon1));
        assertNotNull(home.profilePanel);
        // the panel just made is the first child of the panels' frame: avatar, name line, points line
        final ViewGroup panel = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.toggle)).getChildAt(0);
        final TextView points = (TextView) panel.getChildAt(2);
        assertTrue(points.getText().toString().endsWith("42"));
        // the nearby tab hides the panel again
        home.onClick(home.findViewById(android.R.id.hint));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void appDrawerLaunchesPlugIn() {
        AppPrefs.saveAccount("20000997", app, "", "pw", null);
        final Chatroulette home = open();
        final SlidingDrawer drawer = (SlidingDrawer) ((ViewGroup) home.findViewById(android.R.id.toggle)).getChildAt(0);
        final Gallery apps = (Gallery) drawer.getChildAt(1);
        assertTrue(apps.getAdapter().getCount() > 0);
        shadowOf(apps).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void shoutReachesNeighbours() throws Exception {
        final Chatroulette home = openLoggedIn();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_shout));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShoutDialog);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("hello nearby");
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        // the home tells how many neighbours the shout reached
        final String reached = home.getString(R.string.shout_receiver_count, "2");
        await("shout answer", () -> reached.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchByIdOpensProfileAndRefusesOthers() {
        AppPrefs.saveAccount("20000996", app, "", "pw", null);
        final Chatroulette home = open();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        SearchDialog dialog = (SearchDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("x12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the stored login's own answer (an unknown account) may toast after it
        assertTrue(ShadowToast.showedToast(home.getString(R.string.error_no_user_found)));

        home.removeDialog(19844);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        dialog = (SearchDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("20000123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileOthersNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20000123", ((Buddy) next.getParcelableExtra("chrl.dt")).getId());
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText e = findEdit(((ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void serverErrorsAreAnswered() {
        AppPrefs.saveAccount("20000995", app, "", "pw", null);
        // 404: the update prompt; "update" closes the outdated home
        final Chatroulette outdated = open();
        outdated.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 404).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(outdated.getString(R.string.update), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outdated.isFinishing());
        // 405: suspended; the button writes to support and the home closes
        final Chatroulette suspended = open();
        suspended.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 405).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(suspended).getNextStartedActivity();
        while (mail != null && !Intent.ACTION_CHOOSER.equals(mail.getAction())) {
            mail = shadowOf(suspended).getNextStartedActivity();
        }
        assertNotNull(mail);
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertTrue(suspended.isFinishing());
    }

    @Test
    public void backAsksToExit() {
        AppPrefs.saveAccount("20000994", app, "", "pw", null);
        final Chatroulette home = open();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
