package com.velbetro.sayhi.chatview;

import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Menu;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

/** The group menu offers what the user's role in the group allows. */
public class GroupMenuHelperTest extends ServerTestCase {

    private static final int[] ITEMS = {R.id.menu_group_op_join, R.id.menu_group_op_join_requests,
            R.id.menu_group_op_edit, R.id.menu_group_op_manage_members, R.id.menu_group_op_invite,
            R.id.menu_group_op_report_abuse, R.id.menu_group_op_quit_group, R.id.menu_group_op_close_group};

    @After
    public void tearDown() {
        ServiceStub.hiNo = "";
    }

    /** The menu shown to user me, as a string of 1 (shown) and 0 (hidden) in the order of ITEMS. */
    private static String menuFor(String me) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Group group = new Group("g1", "Chess club", new MyLocation(52.5, 13.4, "Berlin", "", ""), "100", 0L, 0L, 0L);
        group.setMembers(Arrays.asList("100", "200"));
        ServiceStub.hiNo = me;
        GroupMenuHelper.showGroupMenu(activity, activity.findViewById(android.R.id.content), group, false);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        StringBuilder shown = new StringBuilder();
        for (int id : ITEMS) {
            shown.append(menu.findItem(id).isVisible() ? '1' : '0');
        }
        return shown.toString();
    }

    @Test
    public void eachRoleGetsItsItems() {
        // join, requests, edit, manage, invite, report, quit, close
        assertEquals("01111001", menuFor("100")); // the owner
        assertEquals("00001110", menuFor("200")); // a member
        assertEquals("10000100", menuFor("300")); // an outsider
    }
}
