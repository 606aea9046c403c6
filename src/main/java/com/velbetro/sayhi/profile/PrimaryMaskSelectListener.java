package com.velbetro.sayhi.profile;

/**
 * A tap in the first-slot mask grid.
 */
final class PrimaryMaskSelectListener implements ProfileMaskSelectActivity.ItemClickListener {

    private final ProfileMaskSelectActivity.MaskPageAdapter adapter;

    PrimaryMaskSelectListener(ProfileMaskSelectActivity.MaskPageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelect(MaskCatalog.MaskItem item) {
        ProfileMaskSelectActivity.MaskPageAdapter.selectFirst(adapter, item);
    }
}
