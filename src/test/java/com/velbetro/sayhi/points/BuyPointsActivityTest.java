package com.velbetro.sayhi.points;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.teldavex.luckyrotatetest.LuckyRotateTestActivity;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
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
import org.robolectric.shadows.ShadowToast;

/** The store (VIP, monthly plan, point packs) and the free-point tasks; payments answer unpaid. */
public class BuyPointsActivityTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.userType = 0;
    }

    private static BuyPointsActivity open(String name) throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp(name, 52.5, 13.4);
        AppPrefs.saveAccount(me.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = me.hi;
        return Robolectric.buildActivity(BuyPointsActivity.class).setup().get();
    }

    /** Row `row` of page `page` (0 store, 1 free points), laid out. */
    private static View row(BuyPointsActivity a, int page, int row) throws Exception {
        final RecyclerView[] rv = new RecyclerView[1];
        await(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f.getArguments() != null && f.getArguments().getInt("chrl.dt", -1) == page && f.getView() != null) {
                    rv[0] = (RecyclerView) f.getView();
                }
            }
            return rv[0] != null && rv[0].getAdapter() != null;
        });
        rv[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv[0].layout(0, 0, 1080, 4000);
        return rv[0].findViewHolderForAdapterPosition(row).itemView;
    }

    @Test
    public void aPointPackGoesToThePaymentChooserAndStaysUnpaid() throws Exception {
        final BuyPointsActivity a = open("Yan");
        // Alipay (1), then WeChat Pay (0)
        for (int option = 1; option >= 0; option--) {
            row(a, 0, 6).performClick();
            final AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
            final ListView options = chooser.getListView();
            assertEquals(a.getString(R.string.pay_alipay), options.getAdapter().getItem(1));
            options.performItemClick(null, option, option);
            // the pay stand-in gives no order: the screen says paying is not available
            await(() -> ShadowDialog.getLatestDialog() != chooser);
            assertEquals(a.getString(R.string.billing_not_supported_message),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(100, StandInServer.points(ServiceStub.hiNo));
        assertFalse(IMWrap.getInstance().isVip());
    }

    @Test
    public void theMonthlyPlanIsRefusedToAVip() throws Exception {
        final BuyPointsActivity a = open("Zed");
        // the tabs' white titles are seen
        assertNotEquals(Color.WHITE, ((ColorDrawable) a.findViewById(R.id.sliding_tabs).getBackground()).getColor());
        ServiceStub.userType = 1;
        row(a, 0, 1).performClick();
        assertEquals(a.getString(R.string.vip_already), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDailyBonusTaskOpensTheLuckyWheel() throws Exception {
        final BuyPointsActivity a = open("Ada");
        row(a, 1, 0).performClick();
        assertEquals(LuckyRotateTestActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFreePointRewardsShowAfterAFailedFetch() throws Exception {
        final BuyPointsActivity a = open("Eva");
        final RecyclerView tasks = (RecyclerView) row(a, 1, 2).getParent();
        final ViewPager pager = a.findViewById(R.id.viewpager);
        // the first swipe's fetch fails: no session yet
        final String session = BaseRequest.sessionId;
        BaseRequest.sessionId = null;
        pager.beginFakeDrag();
        pager.endFakeDrag();
        Thread.sleep(500);
        BaseRequest.sessionId = session;
        // a later swipe fetches again and the reward of "complete profile" (row 2) shows
        await(() -> {
            pager.beginFakeDrag();
            pager.endFakeDrag();
            tasks.layout(0, 0, 1080, 4000);
            return ((ViewGroup) tasks.findViewHolderForAdapterPosition(2).itemView).getChildAt(1).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, ((ViewGroup) tasks.findViewHolderForAdapterPosition(2).itemView).getChildAt(1).getVisibility());
    }
}
