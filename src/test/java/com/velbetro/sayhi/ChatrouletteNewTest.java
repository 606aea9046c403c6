package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.velbetro.sayhi.chatview.FindFragment;
import com.velbetro.sayhi.wxapi.WXEntryActivity;

import app.request.BaseRequest;
import app.request.TestAccounts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the launcher opened by its launch intent, where it sends a first run, a stored
 * screen password and a stored login (which keeps the account's hi number), and how it answers the server's
 * error codes.
 */
public class ChatrouletteNewTest extends ServerTestCase {

    private static Intent launchIntent() {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("launcher in the manifest", intent);
        assertEquals(ChatrouletteNew.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void storeLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit()
                .putInt("rLaN", 1).putString("eml", "home@example.com").putString("pwd", "secret").commit();
    }

    private static ChatrouletteNew start(Intent intent) {
        final ActivityController<ChatrouletteNew> c = Robolectric.buildActivity(ChatrouletteNew.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void firstRunGoesToLogin() {
        final ChatrouletteNew home = start(launchIntent());
        final ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(995, next.requestCode);
    }

    @Test
    public void starAppLinkMarksTheLogin() {
        final Intent intent = launchIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("sayhi://starApp"));
        final Intent next = shadowOf(start(intent)).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("chrl.dt", false));
    }

    @Test
    public void screenPasswordComesFirst() {
        AppPrefs.saveScramblePassword(RuntimeEnvironment.getApplication(), "1234");
        final ChatrouletteNew home = Robolectric.buildActivity(ChatrouletteNew.class, launchIntent()).create().get();
        assertTrue(home.isFinishing());
        assertEquals(ScreenPasswordActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLoginShowsTheTabs() {
        storeLogin();
        final ChatrouletteNew home = start(launchIntent());
        final Intent next = shadowOf(home).getNextStartedActivity();
        // the home screen may ask for the location permission (an intent without component)
        assertTrue(next == null || next.getComponent() == null || !WXEntryActivity.class.getName().equals(next.getComponent().getClassName()));
        final ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(home.getString(R.string.tab_find).toUpperCase(), pager.getAdapter().getPageTitle(0).toString());
        assertTrue(home.getMainController().getPagerAdapter().getCurrentFragment() instanceof FindFragment);
    }

    @Test
    public void serverErrorsAreAnswered() {
        storeLogin();
        // 404: a newer version is required and the home screen closes
        final ChatrouletteNew outdated = start(launchIntent());
        outdated.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 404).setPackage(outdated.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outdated.isFinishing());
        // 405: account suspended, the dialog's button writes to support
        final ChatrouletteNew suspended = start(launchIntent());
        suspended.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 405).setPackage(suspended.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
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
    public void aStoredLoginKeepsTheHiNumberForPictureKeys() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final TestAccounts.Account eva = TestAccounts.signUp("Eva", 52.52, 13.40);
        BaseRequest.sessionId = null;
        // the stored login without the number the login screens would have kept
        app.getSharedPreferences("rxs", 0).edit().putInt("rLaN", 1).putString("eml", eva.hi)
                .putString("pwd", "pw-Eva").commit();
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, RouletteService.class),
                Robolectric.buildService(RouletteService.class).create().get().onBind(new Intent("com.renlevik.roulette")));
        final ChatrouletteNew home = start(launchIntent());
        ChatActivityTest.await("the stored login", () -> eva.hi.equals(AppPrefs.getHiNo(app)));
        assertTrue(ProtocolParser.buildFileKey(home).contains("_" + eva.hi + "_"));
    }
}
