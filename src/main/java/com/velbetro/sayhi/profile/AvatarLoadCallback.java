/*
 * Loads a finished avatar from the cache directory and shows it in the large-avatar view. The
 * bitmap is decoded on whichever thread calls notifyTask and stored in the activity's shared
 * avatarBitmap field. Only the view update is posted to the UI thread.
 */
package com.velbetro.sayhi.profile;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ITaskCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

class AvatarLoadCallback extends ITaskCallback.Stub{
final LargeAvatarActivity activity;
final ImageView avatarView;

AvatarLoadCallback(LargeAvatarActivity a, ImageView v) {
	activity = a;
	avatarView = v;
}

@Override
public void notifyTask(final int error, final String avatarName) {
    // A load happens only for error code 0 with a name. Any other result, or any exception while
    // opening or decoding, leaves the view unchanged.
    if (error == 0) {
        if(avatarName!=null) {
            try {
                final File cacheFile = new File(AppConfig.cacheDir, avatarName);
                final BufferedInputStream bis = new BufferedInputStream
						(new FileInputStream(cacheFile));
                activity.avatarBitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarView.setImageDrawable(new BitmapDrawable(activity
								.getResources(),activity.avatarBitmap));
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }
}
}
