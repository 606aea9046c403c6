package com.velbetro.sayhi.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The profile icon page of the photo viewer: shows the icon found under its cache key, and when
 * none is there loads it from the server address.
 */
final class PhotoLoadListener extends CustomViewTarget<ImageView, Bitmap> {

    private final String url;

    PhotoLoadListener(PhotoViewActivity.PhotoAdapter adapter, String url, PhotoViewActivity.PhotoAdapter.PhotoViewHolder holder) {
        super(holder.photoView);
        this.url = url;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        getView().setImageBitmap(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // Glide starts no load inside its own callback: the load from the server runs after it
        getView().post(() -> Glide.with(getView()).load(url).into(getView()));
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        getView().setImageDrawable(placeholder);
    }
}
