/*
 * Runs on the UI thread after BitmapLoader finishes. It shows the decoded bitmap, or a
 * decode-error toast when the bitmap is null, and hides the progress bar either way.
 */
package com.renlevik.messageboard;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.velbetro.sayhi.messageboard.R;

final class SetBitmapRunnable implements Runnable {
    final Bitmap bitmap;
    final BitmapLoader loader;

    SetBitmapRunnable(final BitmapLoader loader, Bitmap bitmap) {
        this.loader=loader;
        this.bitmap=bitmap;
    }
    @Override
    public final void run() {
        final BitmapLoader l = loader;
        if (bitmap == null) {
            Toast.makeText(l.activity.imageView.getContext(), R.string.decode_error, Toast.LENGTH_SHORT).show();
        } else {
            l.activity.imageView.setImageBitmap(bitmap);
        }
        l.activity.progressBar.setVisibility(View.GONE);
    }

}
