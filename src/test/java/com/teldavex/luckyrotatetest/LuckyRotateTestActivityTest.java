package com.teldavex.luckyrotatetest;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import app.request.BaseRequest;
import app.request.TestAccounts;

import java.util.Arrays;

import server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The lucky wheel: a touch asks the server for the prize, which arrives by broadcast and spins the wheel. */
public class LuckyRotateTestActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    private static LuckyRotateTestActivity open(String name) throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp(name, 52.5, 13.4);
        AppPrefs.saveAccount(me.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = me.hi;
        return Robolectric.buildActivity(LuckyRotateTestActivity.class).setup().get();
    }

    private static void touch(LuckyRotateTestActivity a, int action) {
        final long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, action, 10f, 10f, 0));
    }

    @Test
    public void aTouchFetchesThePrizeAndReleasingSpins() throws Exception {
        final LuckyRotateTestActivity a = open("Bo");
        a.pointsView.setText("100P");
        touch(a, MotionEvent.ACTION_DOWN);
        assertEquals("90P", a.pointsView.getText().toString());
        await(() -> a.pendingResult != -194);
        // the first spin of the day wins the daily bonus: one of the points the wheel shows
        final int prize = a.pendingResult;
        assertTrue(String.valueOf(prize), Arrays.asList(10, 20, 50, 100).contains(prize));
        assertEquals(100 + prize, StandInServer.points(ServiceStub.hiNo));
        touch(a, MotionEvent.ACTION_UP);
        final Animation spin = a.findViewById(com.velbetro.sayhi.R.id.zhuanpanView).getAnimation();
        assertNotNull(spin);
        // the 8 s spin ends: the prize is shown, and OK readies the wheel again
        final long now = AnimationUtils.currentAnimationTimeMillis();
        spin.getTransformation(now, new Transformation());
        spin.getTransformation(now + 9000L, new Transformation());
        final AlertDialog won = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Congratulations! You won " + prize + ".",
                ((TextView) won.findViewById(android.R.id.message)).getText().toString());
        won.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a second spin the same day is told to wait
        touch(a, MotionEvent.ACTION_DOWN);
        touch(a, MotionEvent.ACTION_UP);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != won);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != won);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-194, a.pendingResult);
        assertEquals(100 + prize, StandInServer.points(ServiceStub.hiNo));
    }

    @Test
    public void aThanksPrizeSpinsToo() throws Exception {
        final LuckyRotateTestActivity a = open("Di");
        // a result without points ("d" missing) comes as prize 0, the thanks
        a.sendBroadcast(new Intent("chrl.dybs").putExtra("chrl.dt", 0));
        await(() -> a.pendingResult == 0);
        touch(a, MotionEvent.ACTION_UP);
        assertNotNull(a.findViewById(com.velbetro.sayhi.R.id.zhuanpanView).getAnimation());
    }

    @Test
    public void tooFewPointsAndAWaitTimeAreShown() throws Exception {
        final LuckyRotateTestActivity a = open("Cy");
        a.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 120));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        a.sendBroadcast(new Intent("chrl.dybs").putExtra("chrl.dt3", 30 * 60L));
        await(() -> true);
        touch(a, MotionEvent.ACTION_UP);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(-194, a.pendingResult);
    }
}
