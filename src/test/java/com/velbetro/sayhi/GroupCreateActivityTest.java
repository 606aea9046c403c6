package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.melrabex.chatroulette.structs.MyLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Creating a group: the plan step's VIP gate and the name step's rule. */
public class GroupCreateActivityTest extends ServerTestCase {

    private GroupCreateActivity activity;

    @Before
    public void open() {
        // the location step centres its map on the user's own place
        RouletteService.currentLocation = new MyLocation(52.52, 13.40, "Berlin", "Mitte", "Berlin");
        // a non-VIP user, whatever an earlier test left
        ServiceStub.userType = 0L;
        activity = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        RouletteService.currentLocation = null;
    }

    @Test
    public void advancedPlanSendsANonVipToTheVipPage() {
        activity.findViewById(R.id.bt_advance).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velbetro.sayhi.vip.VIPActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefused() {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_group_name)).setText("   ");
        activity.findViewById(R.id.bt_next_2).performClick();
        assertEquals(activity.getString(R.string.group_error_no_name), ShadowToast.getTextOfLatestToast());
        assertEquals(2, pager.getCurrentItem());
        // a name moves on to the description step
        ((EditText) activity.findViewById(R.id.et_group_name)).setText("Chess club");
        activity.findViewById(R.id.bt_next_2).performClick();
        assertEquals(3, pager.getCurrentItem());
    }
}
