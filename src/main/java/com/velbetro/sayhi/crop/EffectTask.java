package com.velbetro.sayhi.crop;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

/** Renders one effect on the effect dialog's thumbnail off the UI thread and shows it on its item. */
final class EffectTask implements Runnable {
    private final CropImageActivity.EffectDialog dialog;
    private final int index;
    private final TextView item;

    EffectTask(CropImageActivity.EffectDialog dialog, int index, TextView item) {
        this.dialog = dialog;
        this.index = index;
        this.item = item;
    }

    @Override
    public void run() {
        final Bitmap b = androidx.core.app.DownloadHelper.applyEffect(dialog.thumbnail, CropImageActivity.EffectDialog.effectIds[index]);
        dialog.handler.post(() -> item.setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(dialog.activity.getResources(), b), null, null));
    }
}
