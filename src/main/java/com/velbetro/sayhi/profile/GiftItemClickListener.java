package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.melrabex.chatroulette.structs.Gift;
import com.velbetro.sayhi.IMWrap;

/**
 * A tap on a gift of GiftActivity: in return mode its name goes back to the caller, else it is
 * sent to the buddy; either way the buddy comes back with RESULT_OK.
 */
class GiftItemClickListener implements AdapterView.OnItemClickListener {
    private final GiftActivity activity;

    GiftItemClickListener(GiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Gift gift = activity.adapter.getGift(position);
        final Intent intent = new Intent();
        if (activity.hasExtra) {
            intent.putExtra("chrl.dt2", gift.getName());
        } else {
            IMWrap.getInstance().sendGift(activity.buddy.getId(), gift.getName(), 0);
        }
        intent.putExtra("chrl.dt", (Parcelable) activity.buddy);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
