package com.velbetro.sayhi;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Receives an image the watch asked for, keeps it as a PNG in the cache and sends it over a
 * channel.
 */
final class ImageLoadListener extends CustomTarget<Bitmap> {

    private final SayHiDataLayerListenerService service;
    private final String nodeId;
    private final String imageName;

    ImageLoadListener(SayHiDataLayerListenerService service, String nodeId, String imageName) {
        this.service = service;
        this.nodeId = nodeId;
        this.imageName = imageName;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        final File dir = new File(service.getCacheDir(), "wear");
        dir.mkdirs();
        final File file = new File(dir, new File(imageName).getName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return;
        }
        SayHiDataLayerListenerService.sendImage(service, nodeId, imageName, file);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
