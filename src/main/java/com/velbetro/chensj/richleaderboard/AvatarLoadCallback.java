/*
 * Receives the result of an avatar load started by bindRankItem and puts the image into that
 * tile's ImageView. On success it first tries the in-memory bitmap cache, then decodes the file of
 * the same name in AppConfig.cacheDir and caches the decoded bitmap. Decoding runs on whatever
 * thread calls notifyTask; only the setImageDrawable calls are posted to the UI thread. A non-zero
 * status, a missing file or a failed decode leaves the view untouched.
 */
package com.velbetro.chensj.richleaderboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ServiceStub;

import common.customview.PressStateDrawable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class AvatarLoadCallback extends ITaskCallback.Stub {

    final ActivityRichLeaderBoard  board;
    /**
     * Used both as the bitmap cache key and as the file name in the cache directory.
     */
    final String                   avatarName;
    final ImageView                avatarView;

    AvatarLoadCallback(ActivityRichLeaderBoard board, String avatarName, ImageView avatarView) {
        this.board = board;
        this.avatarName = avatarName;
        this.avatarView = avatarView;
    }

    @Override
    public void notifyTask(int status, final String msg) {
        // Only status 0 is acted on; any other status leaves the view untouched.
        if (status == 0) {

            final Bitmap bitmap = ServiceStub.getCachedBitmap(avatarName);
            if (bitmap != null) {
                board.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarView.setImageDrawable(new PressStateDrawable(
                                new BitmapDrawable(board.getResources(), bitmap)));
                    }
                });
                // A cached bitmap ends the work here, so the disk read is skipped.
                return;
            }
            final File f = new File(AppConfig.cacheDir, avatarName);

            if (f.exists()) {

                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(f));
                    final Bitmap p = BitmapFactory.decodeStream(in);
                    if(in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                    // The bitmap is cached before it is shown, so tiles bound later with the same
                    // avatar name get it straight from memory.
                    if (p != null) {
                        ServiceStub.cacheBitmap(avatarName, p);
                        board.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    avatarView.setImageDrawable(new PressStateDrawable(
                                            new BitmapDrawable(board.getResources(), p)));
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                } finally {

                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (baos != null) {
                            baos.close();
                        }
                    } catch (Exception e) {

                    }
                }

            }
        }
    }

}
