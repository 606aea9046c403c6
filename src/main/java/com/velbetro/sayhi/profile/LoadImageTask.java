package com.velbetro.sayhi.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import common.customview.ImageHelper;
import common.customview.ImageHolder;

/** Decodes the viewer's picture (a file path or file address) off the UI thread, sized to the screen. */
class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageViewActivity activity;
    private final String uri;

    LoadImageTask(ImageViewActivity activity, String uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        final String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ImageViewActivity.computeSampleSize(options, Math.max(activity.screenWidth, 1));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null || activity.isFinishing()) {
            activity.finish();
            return;
        }
        activity.imageHelper = new ImageHelper(bitmap);
        activity.imageView.setImageState(new ImageHolder(bitmap), true);
        activity.topView.setVisibility(android.view.View.GONE);
    }
}
