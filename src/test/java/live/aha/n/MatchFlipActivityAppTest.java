package live.aha.n;

import static live.alohanow.MatchFlipActivityTest.queue;
import static live.alohanow.MatchFlipActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.renlevik.plugin.moxi.MoxiMainActivity;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.request.TestAccounts;
import live.alohanow.MatchFlipActivity;

/** The aha flip match as the call plug-in's main screen opens it (the .n action). */
public class MatchFlipActivityAppTest extends ServerTestCase {

    private ActivityController<MatchFlipActivityApp> controller;

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.get().hangUp();
            waitFor(() -> true);
        }
    }

    /** The plug-in's main screen on its .n action for the signed-in user: the match hint, then the aha match. */
    private MatchFlipActivityApp openFromMain(TestAccounts.Account me) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        Intent n = new Intent("com.renlevik.plugin.moxi.n").putExtra("chrl.dt9", "{}")
                .putExtra("chrl.dt10", me.hi).putExtra("chrl.dt3", me.session);
        MoxiMainActivity main = Robolectric.buildActivity(MoxiMainActivity.class, n).setup().get();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        // the hint says how to flip, above its OK
        View ok = hint.findViewById(android.R.id.button1);
        assertEquals(main.getString(R.string.match_hint), ((TextView) ((ViewGroup) ok.getParent()).getChildAt(0)).getText().toString());
        ok.performClick();
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchFlipActivityApp.class.getName(), match.getComponent().getClassName());
        controller = Robolectric.buildActivity(MatchFlipActivityApp.class, match).setup();
        return controller.get();
    }

    private static View currentPage(MatchFlipActivity a) {
        ViewPager vp = a.findViewById(R.id.vp);
        return ((MatchFlipActivity.MatchPagerAdapter) vp.getAdapter()).getPageView(vp.getCurrentItem());
    }

    @Test
    public void pairsTheTwoAndFlipsOnWhenThePartnerLeaves() throws Exception {
        TestAccounts.Account waiting = TestAccounts.signUp("Hana", 52.5, 13.4);
        TestAccounts.Account me = TestAccounts.signUp("Aron", 52.5, 13.4);
        assertEquals("", queue(waiting, "join").optString("c"));

        MatchFlipActivityApp a = openFromMain(me);
        assertTrue(waitFor(() -> a.getChannelId() != null && a.getCallManager().localStream != null));
        String channel = a.getChannelId();
        assertEquals(channel, queue(waiting, "poll").getString("c"));
        TextView name = currentPage(a).findViewById(R.id.tv_big_name);
        assertEquals("Hana", name.getText().toString());

        // the partner left: the next page is bound to the shared video views and the next search starts
        TestAccounts.Account next = TestAccounts.signUp("Nils", 52.5, 13.4);
        queue(next, "join");
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("aha.rmex").putExtra("chrl.dt", channel));
        assertTrue(waitFor(() -> ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem() == 1));
        assertEquals(null, a.getChannelId());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> a.getChannelId() != null && !channel.equals(a.getChannelId())));
        assertEquals(me.hi, queue(next, "poll").getJSONObject("d").getString("h"));

        // paired again: Exit leaves the screen
        assertTrue(waitFor(() -> a.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.bt_exit).performClick();
        assertTrue(a.isFinishing());
    }
}
