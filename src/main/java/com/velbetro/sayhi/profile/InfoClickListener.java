package com.velbetro.sayhi.profile;

import android.view.View;

/**
 * A tap on the info icon of a unique mask: opens its owner.
 */
final class InfoClickListener implements View.OnClickListener {

    private final ProfileMaskSelectActivity.MaskListAdapter adapter;
    private final ProfileMaskSelectActivity.MaskViewHolder holder;

    InfoClickListener(int action, ProfileMaskSelectActivity.MaskListAdapter adapter, ProfileMaskSelectActivity.MaskViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ProfileMaskSelectActivity.MaskListAdapter.onInfoClick(adapter, holder);
    }
}
