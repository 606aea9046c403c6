package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppPrefs;
import common.utils.Navigator;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.points.BuyPointsActivity;

import app.request.BaseRequest;
import app.request.TestAccounts;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Another user's profile: what it shows, and the points a paid view costs. */
public class ProfileOthersNewActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    /** Idles the main thread until the condition holds (server replies come on the shared executor). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs "other" up, then me (the session the app uses), and returns other's buddy. */
    public static Buddy otherAndMe(String other, String me) throws Exception {
        final TestAccounts.Account o = TestAccounts.signUp(other, 52.5, 13.4);
        final TestAccounts.Account m = TestAccounts.signUp(me, 52.5, 13.4);
        AppPrefs.saveAccount(m.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = m.hi;
        return new Buddy(o.hi, "", 0);
    }

    /** The text of the row above a value row: its label. */
    public static String labelOf(View value) {
        final ViewGroup rows = (ViewGroup) value.getParent();
        return ((TextView) rows.getChildAt(rows.indexOfChild(value) - 1)).getText().toString();
    }

    /** Fails when the view starts under the screen's action bar. */
    public static void assertBelowTheBar(AppCompatActivity a, View v) {
        final int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(at[1] >= a.getSupportActionBar().getHeight());
    }

    private static ProfileOthersNewActivity open(Intent sent) {
        return Robolectric.buildActivity(ProfileOthersNewActivity.class, sent).setup().get();
    }

    private static int myServerPoints() {
        return StandInServer.points(ServiceStub.hiNo);
    }

    @Test
    public void openedFromAListItShowsTheProfileForFree() throws Exception {
        final Buddy other = otherAndMe("Olga", "Max");
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openBuddyProfileFull(home, other, true, 0);
        final ProfileOthersNewActivity p = open(shadowOf(home).getNextStartedActivity());
        final TextView name = p.findViewById(R.id.tv_display_name);
        await(() -> "Olga".contentEquals(name.getText()));
        assertEquals("Olga", name.getText().toString());
        assertEquals(p.getString(R.string.dt_astro), labelOf(p.findViewById(R.id.tv_astro)));
        assertEquals(100, myServerPoints());
        // its menu: more actions, worded
        assertEquals(Map.of(R.id.action_more, p.getString(R.string.more)), menuItems(p));
        while (shadowOf(p).getNextStartedActivity() != null) {
            // the swipe-back hint opened on create
        }
        p.findViewById(R.id.bt_start_chat).performClick();
        assertEquals(other.getId(), shadowOf(p).getNextStartedActivity().<Buddy>getParcelableExtra("chrl.dt").getId());
    }

    @Test
    public void aPaidProfileIsChargedOnce() throws Exception {
        final Buddy other = otherAndMe("Pia", "Ben");
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHelper.openProfile(home, other, 0);
        final Intent sent = shadowOf(home).getNextStartedActivity();
        final ProfileOthersNewActivity p = open(new Intent(sent));
        await(() -> "Pia".contentEquals(((TextView) p.findViewById(R.id.tv_display_name)).getText()));
        assertEquals(50, myServerPoints());
        // the second visit of the same profile is not charged again
        final ProfileOthersNewActivity again = open(new Intent(sent));
        await(() -> "Pia".contentEquals(((TextView) again.findViewById(R.id.tv_display_name)).getText()));
        assertEquals(50, myServerPoints());
    }

    @Test
    public void tooFewPointsOffersToBuyPoints() throws Exception {
        final Buddy other = otherAndMe("Ria", "Tom");
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHelper.openProfile(home, other, 500);
        // the stand-in answers faster than the screen registers its receiver in onStart: hold the
        // request until the screen is up, as a real network round trip would
        final CountDownLatch up = new CountDownLatch(1);
        final ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    up.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        final ProfileOthersNewActivity p;
        try {
            p = open(shadowOf(home).getNextStartedActivity());
        } finally {
            up.countDown();
            ProxySelector.setDefault(direct);
        }
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        final AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(p.getString(R.string.text_not_enough_points),
                ((TextView) d.findViewById(R.id.message)).getText().toString());
        while (shadowOf(p).getNextStartedActivity() != null) {
            // the swipe-back hint opened on create
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuyPointsActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
        assertEquals(100, myServerPoints());
    }
}
