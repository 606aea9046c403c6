package com.velbetro.sayhi;

import androidx.core.util.Pair;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.concurrent.BlockingQueue;

import common.utils.AppUtils;

/**
 * One frame (or thumbnail) download of an animation pack: the downloaded file is copied where the
 * pack keeps it, and the outcome (success, key) goes to the loader's queue.
 */
class FrameDownloadListener implements RequestListener<File> {
    private final BlockingQueue<Pair<Boolean, String>> queue;
    private final String key;
    private final File target;
    private final String url;

    FrameDownloadListener(BlockingQueue<Pair<Boolean, String>> queue, String key, File target, String url) {
        this.queue = queue;
        this.key = key;
        this.target = target;
        this.url = url;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<File> t, boolean isFirstResource) {
        queue.add(new Pair<>(false, key));
        return false;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> t, DataSource dataSource,
                                   boolean isFirstResource) {
        boolean ok;
        try {
            target.getParentFile().mkdirs();
            AppUtils.copyFile(resource, target);
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        queue.add(new Pair<>(ok, key));
        return false;
    }
}
