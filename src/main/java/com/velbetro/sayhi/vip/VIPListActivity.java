package com.velbetro.sayhi.vip;

import android.content.Intent;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP list that ActivityHelper.openVipList opens: the user list (UserListActivity) of the ids
 * in "chrl.dt2" titled "chrl.dt3"; opened without ids it lists the VIP members in buddyList.
 * buddyList is emptied whenever a VIP status changes so that the next opening shows fresh rows.
 */
public class VIPListActivity extends UserListActivity {

    public static final List<Buddy> buddyList = new ArrayList<>();

    @Override
    public Intent getIntent() {
        final Intent intent = super.getIntent();
        // UserListActivity reads the ids and the title from the intent; the VIP members stand in
        // when the opener gave none.
        if (intent != null && !intent.hasExtra("chrl.dt2")) {
            final ArrayList<String> ids = new ArrayList<>();
            for (Buddy b : buddyList) {
                ids.add(b.getId());
            }
            intent.putStringArrayListExtra("chrl.dt2", ids);
            intent.putExtra("chrl.dt3", getString(R.string.vip));
        }
        return intent;
    }
}
