/*
 * Handles a finished background task for a prompt's main image. On status 0 the named file in the
 * cache directory is decoded into the item's image drawable, which is then shown in the holder's
 * avatar view on the UI thread. The view is changed only while the request id still equals the
 * holder's row index, checked before decoding and again inside the runnable.
 */
package com.melrabex.chatroulette.structs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.ProfileHolder;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ITaskCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

class ImageCallback extends ITaskCallback.Stub {
    final Prompt item;
    final int requestId;
    final ProfileHolder viewHolder;
    final AppCompatActivity activity;

    ImageCallback(Prompt prompt, int id, ProfileHolder holder, AppCompatActivity context) {
        this.item = prompt;
        this.requestId = id;
        this.viewHolder = holder;
        this.activity = context;
    }

    @Override
    public void notifyTask(int status, String filename) {
        if (status != 0) {
            return;
        }
        if (requestId != viewHolder.rowIndex) return; //不一致，直接跳过修改Drawable
        File file = new File(AppConfig.cacheDir, filename);
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            Bitmap img = BitmapFactory.decodeStream(is);
            item.imageDrawable = new BitmapDrawable(activity.getResources(), img);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requestId != viewHolder.rowIndex) return;
                    viewHolder.avatarView.setImageDrawable(item.imageDrawable);
                    // The avatar view is made visible only once an image has been set, so a row
                    // whose task fails or mismatches keeps the visibility it already had.
                    viewHolder.avatarView.setVisibility(View.VISIBLE);
                }
            });

        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
