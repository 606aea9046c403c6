package com.velbetro.sayhi.profile;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import app.request.BaseRequest;
import app.request.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import f5.RateDialog;

/** The ratings: the list comes from the server, then the rate dialog adds mine on top. */
public class RateListActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    private static RatingBar stars(View v) {
        if (v instanceof RatingBar) {
            return (RatingBar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                final RatingBar r = stars(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void myRatingIsSavedAndListedFirst() throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp("Hal", 52.5, 13.4);
        AppPrefs.saveAccount(me.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = me.hi;
        final RateListActivity a = Robolectric.buildActivity(RateListActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.list);
        await(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        final int before = list.getAdapter().getItemCount();

        final AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        stars(d.getWindow().getDecorView()).setRating(4);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() > before);
        assertEquals(before + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedFetchStopsTheSpinnerAndTheNextOpenFetchesAgain() throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp("Ida", 52.5, 13.4);
        AppPrefs.saveAccount(me.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = me.hi;
        // the list is kept for the process; start as on a first open
        final java.lang.reflect.Field rates = RateListActivity.class.getDeclaredField("rates");
        rates.setAccessible(true);
        rates.set(null, null);
        final String site = AppConfig.siteUrl;
        final SwipeRefreshLayout spinner;
        AppConfig.siteUrl = "http://127.0.0.1:1/";
        try {
            spinner = Robolectric.buildActivity(RateListActivity.class).setup().get().findViewById(R.id.progressbar);
            await(() -> !spinner.isRefreshing());
        } finally {
            AppConfig.siteUrl = site;
        }
        assertFalse(spinner.isRefreshing());

        final RateListActivity again = Robolectric.buildActivity(RateListActivity.class).setup().get();
        await(() -> again.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void aRecreatedRateDialogKeepsItsKind() throws Exception {
        // signed out, with no list kept (as after a restore), so the screen opens no dialog of its own
        final java.lang.reflect.Field rates = RateListActivity.class.getDeclaredField("rates");
        rates.setAccessible(true);
        rates.set(null, null);
        final ActivityController<RateListActivity> c = Robolectric.buildActivity(RateListActivity.class).setup();
        RateDialog.newInstance(2, null, "").show(c.get().getSupportFragmentManager().beginTransaction());
        shadowOf(Looper.getMainLooper()).idle();
        c.recreate();
        final java.lang.reflect.Field kind = RateDialog.class.getDeclaredField("kind");
        kind.setAccessible(true);
        assertEquals(2, kind.getInt(c.get().getSupportFragmentManager().findFragmentByTag("dialog")));
    }
}
