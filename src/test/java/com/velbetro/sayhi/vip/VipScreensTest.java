package com.velbetro.sayhi.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.profile.ProfileOthersNewActivityTest;

import app.request.BaseRequest;
import app.request.TestAccounts;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The VIP page and the VIP list that ActivityHelper.openVip / openVipList open. */
public class VipScreensTest extends ServerTestCase {

    @Test
    public void vipPageOffersVipToANonVipAndOpensThePaymentChooser() {
        ServiceStub.userType = 0;
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHelper.openVip(home);
        final Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(VIPActivity.class.getName(), started.getComponent().getClassName());
        final VIPActivity vip = Robolectric.buildActivity(VIPActivity.class, started).setup().get();
        assertEquals(vip.getString(R.string.become_vip), ((TextView) vip.findViewById(R.id.tv_vip)).getText().toString());
        vip.findViewById(R.id.bt_buy).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void vipListOpenedWithoutIdsListsTheVipMembers() {
        VIPListActivity.buddyList.clear();
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHelper.openVipList(home, true, null, null);
        final Intent started = shadowOf(home).getNextStartedActivity();
        final VIPListActivity list = Robolectric.buildActivity(VIPListActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.vip), list.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
        ProfileOthersNewActivityTest.assertBelowTheBar(list, list.findViewById(android.R.id.list));
    }

    @Test
    public void aListOfIdsShowsThoseBuddiesFetchedFromTheServer() throws Exception {
        final TestAccounts.Account a = TestAccounts.signUp("Pam", 52.5, 13.4);
        final TestAccounts.Account b = TestAccounts.signUp("Quin", 52.5, 13.4);
        AppPrefs.saveAccount(b.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = b.hi;
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHelper.openVipList(home, true, new ArrayList<>(Arrays.asList(a.hi)), "Top");
        final VIPListActivity list = Robolectric.buildActivity(VIPListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Top", list.getSupportActionBar().getTitle().toString());
        final RecyclerView rv = list.findViewById(android.R.id.list);
        assertEquals(1, rv.getAdapter().getItemCount());
        // the fetched buddy, with its name (not only a cache entry for the id)
        ProfileOthersNewActivityTest.await(() -> IMWrap.getBuddy(list, a.hi) != null
                && "Pam".equals(IMWrap.getBuddy(list, a.hi).getName()));
        rv.getAdapter().notifyDataSetChanged();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        final TextView name = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        assertEquals("Pam", name.getText().toString());
        BaseRequest.sessionId = null;
    }
}
