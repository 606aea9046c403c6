package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.group.request.GroupInfoRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** Creating a group: the steps make it on the server; the plan step's VIP gate and the name step's rule. */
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
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
    }

    @Test
    public void theStepsCreateTheGroupOnTheServer() throws Exception {
        TestAccounts.Account max = TestAccounts.signUp("Max", 52.52, 13.40);
        // a named place near the map's centre for the location step
        GroupTests.createGroup(max, "Old club", "Near here");
        GroupTests.serviceSignIn(max, "pw-Max");
        ServiceStub.hiNo = max.hi;
        IMWrap.getInstance().bindRouletteService(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of(R.id.action_group_help, activity.getString(R.string.plugin_sayhihelp)), menuItems(activity));

        // the group's picture as the crop screen hands it back: inline, no address
        activity.onActivityResult(993, android.app.Activity.RESULT_OK, new android.content.Intent().setAction("inline-data")
                .putExtra("data", android.graphics.Bitmap.createBitmap(240, 240, android.graphics.Bitmap.Config.ARGB_8888)));
        GroupTests.await("the picture uploaded", () -> ReflectionHelpers.getField(activity, "imageUrl") != null);
        activity.findViewById(R.id.bt_normal).performClick();
        activity.findViewById(R.id.bt_next_1).performClick();
        ListView places = activity.findViewById(R.id.list);
        GroupTests.await("the places nearby", () -> places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_group_name)).setText("Chess club");
        activity.findViewById(R.id.bt_next_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_group_description)).setText("Weekly games");
        activity.findViewById(R.id.bt_next_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.bt_submit).performClick();

        GroupTests.await("the group on the server", () -> {
            GroupInfoRequest mine = new GroupInfoRequest(max.hi);
            if (mine.execute() != 0) {
                return false;
            }
            for (Object g : mine.getItems()) {
                if ("Chess club".equals(((Group) g).getName())) {
                    return "Weekly games".equals(((Group) g).getDescription()) && ((Group) g).getImageName().length() > 0;
                }
            }
            return false;
        });
    }

    @Test
    public void opensBeforeTheFirstLocationFix() {
        RouletteService.currentLocation = null;
        GroupCreateActivity fresh = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fresh.isFinishing());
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
