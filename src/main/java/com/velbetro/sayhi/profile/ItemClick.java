package com.velbetro.sayhi.profile;

import android.view.View;

/**
 * A tap on a mask in a grid (action 1).
 */
final class ItemClick implements View.OnClickListener {

    private final ProfileMaskSelectActivity.MaskListAdapter adapter;
    private final ProfileMaskSelectActivity.MaskViewHolder holder;

    ItemClick(int action, ProfileMaskSelectActivity.MaskListAdapter adapter, ProfileMaskSelectActivity.MaskViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ProfileMaskSelectActivity.MaskListAdapter.onItemSelected(adapter, holder);
    }
}
