package com.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Watches the load of a CustomSVGAView's static asset image: a missing image leaves the view empty
 * and is logged under the asset's name; a loaded one is set by Glide as usual.
 */
public class StaticImageListener implements RequestListener<Drawable> {
    private final CustomSVGAView view;
    private final String assetName;

    public StaticImageListener(CustomSVGAView view, String assetName) {
        this.view = view;
        this.assetName = assetName;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Log.w("CustomSVGAView", "no static image for " + assetName);
        view.setImageDrawable(null);
        return true;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
