package com.velbetro.sayhi;

import android.os.Bundle;
import android.view.View;

/** The animation list's "add stickers" button: the pack is fetched and added to the smiley panel. */
class AddStickerClickListener implements View.OnClickListener {
    private final AnimListActivity activity;
    private final String sticker;
    private final String name;

    AddStickerClickListener(AnimListActivity activity, String sticker, String name) {
        this.activity = activity;
        this.sticker = sticker;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        final AnimListActivity.StickerLoadDialogFragment dialog = new AnimListActivity.StickerLoadDialogFragment();
        final Bundle b = new Bundle();
        b.putString("sticker", sticker);
        b.putString("n", name);
        dialog.setArguments(b);
        dialog.show(activity.getSupportFragmentManager(), "stickerLoad");
    }
}
