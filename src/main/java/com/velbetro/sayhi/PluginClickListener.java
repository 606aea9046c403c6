package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click on a plug-in entry or a dialog button; action says which: 0 a row of ExploreNewActivity's
 * plug-in list, 5 the "ok" of VerificationPhotoInfoActivity's dialog, which closes it.
 */
class PluginClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    final int action;
    final Object owner;
    final Object payload;

    PluginClickListener(int action, Object owner, Object payload) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        if (action == 0) {
            ExploreNewActivity.PluginAdapter.handleItemClick((ExploreNewActivity.PluginAdapter) owner,
                    (ExploreNewActivity.PluginViewHolder) payload, v);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
