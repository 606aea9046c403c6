package com.teldavex.luckyrotatetest;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.TextView;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import app.request.BaseRequest;
import app.request.TestAccounts;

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
        // the first spin of the day wins the daily bonus
        assertEquals(10, a.pendingResult);
        assertEquals(110, StandInServer.points(ServiceStub.hiNo));
        touch(a, MotionEvent.ACTION_UP);
        final Animation spin = a.findViewById(com.velbetro.sayhi.R.id.zhuanpanView).getAnimation();
        assertNotNull(spin);
        // the spin ends on the prize, which the dialog names
        new SpinEndListener(a).onAnimationEnd(spin);
        assertEquals("Congratulations! You won 10.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tooFewPointsAndAWaitTimeAreShown() throws Exception {
        final LuckyRotateTestActivity a = open("Cy");
        a.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 120));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        a.sendBroadcast(new Intent("chrl.dybs").putExtra("chrl.dt3", 30 * 60000L));
        await(() -> true);
        touch(a, MotionEvent.ACTION_UP);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-194, a.pendingResult);
    }
}
