package com.renlevik.plugin.moxi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import image.MatchInfo;

/** Puts the callee's loaded avatar into the audio call's large picture, unless the screen closed meanwhile. */
final class AvatarLoadCallback implements MatchInfo.Callback {

    private final Activity activity;
    private final ImageView imageView;
    private final String url;

    AvatarLoadCallback(Activity activity, ImageView imageView, String url) {
        this.activity = activity;
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        if (!activity.isFinishing()) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
