package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.request.HttpHelper;
import app.request.TestAccounts;
import live.alohanow.customview.RelaxAnimView;

/** The flip-to-match screen as the moxi plug-in opens it (AlohaLauncher: by class name, no extras). */
public class MatchFlipActivityTest extends ServerTestCase {

    private ActivityController<MatchFlipActivity> controller;

    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void aRefusedMicrophoneOffersTheSettingsOrCloses() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        TestAccounts.Account me = new TestAccounts.Account();
        MatchFlipActivity a = open(me);
        // the screen waits for the answer: no session before the microphone is granted
        assertEquals(null, a.getCallManager());
        a.onRequestPermissionsResult(566, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        androidx.appcompat.app.AlertDialog notice =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        notice.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        controller = null;
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.get().hangUp();
            waitFor(() -> true);
        }
    }

    /** A partner's device: its own request to the match queue. */
    public static JSONObject queue(TestAccounts.Account who, String action) {
        HttpHelper h = new HttpHelper();
        h.put("s", who.session);
        return h.postJson(AppConfig.server(AppConfig.siteUrl) + "aloha/" + action, false);
    }

    /** Idles the main looper until done holds, five seconds at the most; whether it held. */
    public static boolean waitFor(Callable<Boolean> done) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            try {
                if (done.call()) {
                    return true;
                }
                Thread.sleep(25);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    private MatchFlipActivity open(TestAccounts.Account me) {
        core.AppConfig.userId = me.hi;
        core.AppConfig.sessionToken = me.session;
        controller = Robolectric.buildActivity(MatchFlipActivity.class, new Intent()).setup();
        return controller.get();
    }

    private static View currentPage(MatchFlipActivity a) {
        androidx.viewpager.widget.ViewPager vp = a.findViewById(R.id.vp);
        return ((MatchFlipActivity.MatchPagerAdapter) vp.getAdapter()).getPageView(vp.getCurrentItem());
    }

    @Test
    public void pairsWithTheWaitingUserAndShowsThem() throws Exception {
        TestAccounts.Account waiting = TestAccounts.signUp("Wanda", 52.5, 13.4);
        TestAccounts.Account me = TestAccounts.signUp("Mia", 52.5, 13.4);
        assertEquals("", queue(waiting, "join").optString("c"));

        MatchFlipActivity a = open(me);
        assertTrue(waitFor(() -> a.findViewById(R.id.bt_report).getVisibility() == View.VISIBLE));

        // the one who waited learns of the pair on its next poll: the same channel, as the host, with me
        JSONObject pair = queue(waiting, "poll");
        assertEquals(a.getChannelId(), pair.getString("c"));
        assertEquals(1, pair.getInt("ht"));
        assertEquals(me.hi, pair.getJSONObject("d").getString("h"));
        TextView name = currentPage(a).findViewById(R.id.tv_big_name);
        assertEquals("Wanda", name.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_bottom).getVisibility());

        // Report reports the match (its answer tells the points), Chat shows the match's messages, Exit leaves
        core.AppConfig.points = -1;
        a.findViewById(R.id.bt_report).performClick();
        assertTrue(waitFor(() -> core.AppConfig.points == 100));
        a.findViewById(R.id.bt_chat).performClick();
        View comments = ((android.view.ViewGroup) a.findViewById(R.id.comments_container)).getChildAt(0);
        assertEquals(View.VISIBLE, comments.getVisibility());
        a.findViewById(R.id.bt_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backWaitsInAFreshCallAndLeavesWhileLooking() throws Exception {
        TestAccounts.Account other = TestAccounts.signUp("Olga", 52.5, 13.4);
        TestAccounts.Account me = TestAccounts.signUp("Mark", 52.5, 13.4);
        queue(other, "join");
        MatchFlipActivity a = open(me);
        assertTrue(waitFor(() -> a.getMatchTimer().getState() == 1));
        // too early to leave a call: how long to wait is shown and the call goes on
        a.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait"));
        assertTrue(!a.isFinishing());
        a.hangUp();

        // while still looking for a partner, back leaves at once (and the queue is left)
        TestAccounts.Account alone = TestAccounts.signUp("Lone", 52.5, 13.4);
        MatchFlipActivity b = open(alone);
        assertTrue(waitFor(() -> b.getCallManager() != null));
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void partnerLeavingReportsTheMatchAndFindsTheNext() throws Exception {
        TestAccounts.Account first = TestAccounts.signUp("Finn", 52.5, 13.4);
        TestAccounts.Account me = TestAccounts.signUp("Max", 52.5, 13.4);
        queue(first, "join");
        MatchFlipActivity a = open(me);
        assertTrue(waitFor(() -> a.getChannelId() != null && a.getCallManager().localStream != null));
        String channel = a.getChannelId();
        core.AppConfig.points = -1;

        // the partner left the channel (as the service tells it): the screen flips on and reports the match
        TestAccounts.Account next = TestAccounts.signUp("Nina", 52.5, 13.4);
        queue(next, "join");
        Intent left = new Intent("aha.rmex").putExtra("chrl.dt", channel);
        LocalBroadcastManager.getInstance(a).sendBroadcast(left);
        assertTrue(waitFor(() -> core.AppConfig.points == 100));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.vp)).getCurrentItem());

        // after the short wait the next partner is found on a new channel
        ShadowLooper.idleMainLooper(MatchSession.NEXT_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(waitFor(() -> a.getChannelId() != null && !channel.equals(a.getChannelId())));
        assertEquals(me.hi, queue(next, "poll").getJSONObject("d").getString("h"));
    }

    @Test
    public void aRefusedSearchEndsTheScreen() {
        TestAccounts.Account me = new TestAccounts.Account();
        me.hi = "1";
        me.session = "no-such-session";
        MatchFlipActivity a = open(me);
        assertTrue(waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.error_try_later), ShadowToast.getTextOfLatestToast());
    }

    /** The waiting animation in a view taller than its picture: the bubble's circle stays with the picture. */
    @Test
    public void theWaitingAnimationsCircleSitsOnItsBackgroundInATallerView() {
        Application app = RuntimeEnvironment.getApplication();
        int bg = ContextCompat.getDrawable(app, com.velbetro.sayhi.moxi_app.R.drawable.bear_bg).getIntrinsicHeight();
        int bubble = ContextCompat.getDrawable(app, com.velbetro.sayhi.moxi_app.R.drawable.bubble_1).getIntrinsicHeight();
        RelaxAnimView.BearScene scene = new RelaxAnimView.BearScene(app);
        // 200 px taller than the background, which is centred: its top is 100 px down
        scene.resize(400, bg + 200);
        final float[] circleY = {-1};
        scene.drawFrame(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circleY[0] = cy;
            }
        }, 0);
        assertEquals(100 + bubble / 2, circleY[0], 0f);
    }
}
