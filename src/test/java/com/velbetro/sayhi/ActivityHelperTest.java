package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.points.BuyPointsActivity;
import com.velbetro.sayhi.profile.BindPhoneActivity;
import com.velbetro.sayhi.profile.PrivacySettingsActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;
import com.velbetro.sayhi.vip.VIPListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * ActivityHelper's screen openers (the screen and the extras it reads), the chat shortcut, and the
 * contacts finder hand-off: a bound phone first, then the installed plug-in gets the session, else
 * its APK is downloaded from the server and handed to the installer.
 */
public class ActivityHelperTest extends ServerTestCase {

    private static final String FINDER = "com.ralneno.contactsfinder";

    @After
    public void tearDown() {
        ServiceStub.score = 0;
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
    }

    private static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static Intent next(AppCompatActivity a, Class<?> screen) {
        final Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void openersStartTheirScreensWithTheirExtras() throws Exception {
        final AppCompatActivity a = host();
        final Buddy ann = new Buddy("2345678", "Ann", 1);
        final Group group = Group.ofId("g7");

        ActivityHelper.openProfile(a, ann, 2);
        Intent i = next(a, ProfileOthersNewActivity.class);
        assertEquals("2345678", ((Buddy) i.getParcelableExtra("chrl.dt")).getId());
        assertEquals(2, i.getIntExtra("chrl.dt5", 0));

        ActivityHelper.openChat(a, ann, "hello");
        assertEquals("hello", next(a, ChatActivity.class).getStringExtra("chrl.txt"));
        ActivityHelper.openHistory(a, ann, 3);
        assertEquals("2345678", ((Buddy) next(a, HistoryActivity.class).getParcelableExtra("chrl.dt")).getId());
        ActivityHelper.openExplore(a, 3, true);
        assertEquals(3, next(a, ExploreActivity.class).getIntExtra("chrl.dt", 0));
        ActivityHelper.openGroupApplies(a, group);
        assertEquals("g7", next(a, GroupHandleApplyActivity.class).getStringExtra("chrl.dt"));
        ActivityHelper.openGroupMembers(a, group);
        assertEquals("g7", ((Group) next(a, GroupMemberListActivity.class).getParcelableExtra("chrl.dt")).getGroupId());
        ActivityHelper.openGroupNews(a, group, null, true);
        assertTrue(next(a, GroupNewsCreateActivity.class).getBooleanExtra("chrl.dt3", false));
        ActivityHelper.openGroupEdit(a, group);
        next(a, GroupEditActivity.class);
        ActivityHelper.openBuyPoints(a, true);
        assertTrue(next(a, BuyPointsActivity.class).getBooleanExtra("chrl.dt8", false));
        ActivityHelper.openVipList(a, true, new ArrayList<>(Arrays.asList("d1")), "tok");
        assertEquals("tok", next(a, VIPListActivity.class).getStringExtra("chrl.dt3"));
        ActivityHelper.openPrivacy(a);
        next(a, PrivacySettingsActivity.class);
        // the phone binding opens once for taps closer than 400 ms
        Thread.sleep(450);
        ActivityHelper.openBindPhone(a, true);
        ActivityHelper.openBindPhone(a, true);
        assertTrue(next(a, BindPhoneActivity.class).getBooleanExtra("chrl.dt3", false));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void chatShortcutIsPinned() {
        final AppCompatActivity a = host();
        final ShortcutManager sm = a.getSystemService(ShortcutManager.class);
        shadowOf(sm).setIsRequestPinShortcutSupported(true);
        ActivityHelper.addBuddyShortcut(a, new Buddy("2345678", "Ann", 1));
        final List<ShortcutInfo> pinned = sm.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("2345678", pinned.get(0).getId());
        assertEquals(ChatActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals("2345678", pinned.get(0).getIntent().getStringExtra("chrl.dt2"));
    }

    @Test
    public void aSecondWaitingDialogTakesThePlaceOfTheFirst() {
        final AppCompatActivity a = host();
        ActivityHelper.showWaitingDialog(a, R.string.please_wait);
        final android.app.Dialog first = ShadowDialog.getLatestDialog();
        ActivityHelper.showWaitingDialog(a, R.string.please_wait);
        ActivityHelper.dismissWaitingDialog();
        assertFalse(first.isShowing());
    }

    private static void signedInWithPhone(AppCompatActivity a) {
        // bit 36 of the flags: a phone is bound
        ServiceStub.score = 16L << 32;
        BaseRequest.sessionId = "s-1";
        ServiceStub.hiNo = "1001";
        AppPrefs.saveAccount("1001", a, "+4930123", "pw", "{\"p\":\"+4930123\"}");
    }

    @Test
    public void contactsFinderNeedsAPhoneThenGetsTheSession() throws Exception {
        final AppCompatActivity a = host();
        Thread.sleep(450);
        ActivityHelper.openContactsFinder(a);
        assertEquals(a.getString(R.string.bind_phone_first), ShadowToast.getTextOfLatestToast());
        next(a, BindPhoneActivity.class);

        signedInWithPhone(a);
        final PackageInfo plugin = new PackageInfo();
        plugin.packageName = FINDER;
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = FINDER;
        shadowOf(a.getPackageManager()).installPackage(plugin);
        final ComponentName main = new ComponentName(FINDER, FINDER + ".ContactsFinderActivity");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, launcher);
        ActivityHelper.openContactsFinder(a);
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult handed = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1518, handed.requestCode);
        assertEquals(FINDER, handed.intent.getComponent().getPackageName());
        assertEquals("1001", handed.intent.getStringExtra("chrl.dt"));
        assertEquals("s-1", handed.intent.getStringExtra("chrl.dt2"));
        assertEquals("{\"p\":\"+4930123\"}", handed.intent.getStringExtra("chrl.dt3"));
    }

    @Test
    public void missingContactsFinderIsDownloadedAndHandedToTheInstaller() throws Exception {
        StandInServer.putFile("apk/" + FINDER + ".apk", new byte[2048]);
        final AppCompatActivity a = host();
        // no account info kept: the bound number is fetched first, and its answer arrives off the main thread
        ServiceStub.hiNo = TestAccounts.signUp("Finn", 52.5, 13.4).hi;
        ServiceStub.score = 16L << 32;
        ActivityHelper.openContactsFinder(a);
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(a.getApplication()).getNextStartedActivity();
        }
        assertEquals(a.getString(R.string.text_download_extra), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(new java.io.File(AppConfig.picDir, FINDER + ".apk").length() == 0);
    }
}
