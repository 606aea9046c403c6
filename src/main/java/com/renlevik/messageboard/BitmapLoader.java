/*
 * Decodes an image file off the UI thread for PicViewActivity and hands the bitmap, or null, to
 * SetBitmapRunnable on the UI thread. Large files are shrunk while decoding so the bitmap stays
 * small.
 */
package com.renlevik.messageboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

final class BitmapLoader implements Runnable {
    final PicViewActivity activity;
    final File file;

    BitmapLoader(PicViewActivity context, File f) {
        this.activity = context;
        this.file = f;
    }

    @Override
    public final void run() {
        Bitmap bp = null;
        final String absPath = file.getAbsolutePath();

        File file = new File(absPath);
        if (file.exists()) {
            // Files under 512 KiB are decoded at full size. Larger ones are first measured, then
            // decoded with a sample size.
            if (file.length() < 512 * 1024) {
                bp = BitmapFactory.decodeFile(absPath);
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(absPath, opts);
                // The sample size targets about 128x128 output pixels as sqrt(width*height/16384),
                // rounded up. For example, 4000x3000 gives sqrt(732.4)=27.06, so 28.
                int sampleSize = (int) Math.ceil(Math.sqrt((double) opts.outWidth * opts.outHeight / (128 * 128)));
                // Up to 8, the size is rounded up to a power of two, so 5 becomes 8. Above 8, it
                // is rounded up to a multiple of 8, so 28 becomes 32.
                if (sampleSize <= 8) {
                    int tmp = 1;
                    while (tmp < sampleSize) {
                        tmp <<= 1;
                    }
                    sampleSize = tmp;
                } else {
                    sampleSize = ((sampleSize + 7) / 8) * 8;
                }

                opts.inSampleSize = sampleSize;
                opts.inJustDecodeBounds = false;
                try {
                    bp = BitmapFactory.decodeFile(absPath, opts);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        // This is posted even when the file is missing or decoding failed, so the progress bar is
        // hidden in every case.
        SetBitmapRunnable r = new SetBitmapRunnable(this, bp);
        activity.runOnUiThread(r);
    }

}
