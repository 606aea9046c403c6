package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Saves one frame of a dynamic avatar off the UI thread; the next frame is taken after it until
 * three are saved, then they are merged into one avatar that goes back to the opener ("chrl.dt")
 * and the run ends.
 */
final class SaveAvatarFrameTask implements Runnable {

    private static final int FRAMES = 3;

    private final Runnable capture;
    private final Bitmap bitmap;
    private final long id;
    private final Handler handler;
    private final Runnable cleanUp;
    private final ArrayList<String> names;
    private final Activity activity;

    SaveAvatarFrameTask(Runnable capture, Bitmap bitmap, long id, Handler handler, Runnable cleanUp, ArrayList<String> names,
        Activity activity) {
        this.capture = capture;
        this.bitmap = bitmap;
        this.id = id;
        this.handler = handler;
        this.cleanUp = cleanUp;
        this.names = names;
        this.activity = activity;
    }

    @Override
    public void run() {
        final String name = DynamicAvatarActivity.CameraPreviewFragment.saveAvatar(bitmap, id);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (name == null) {
                    cleanUp.run();
                    return;
                }
                names.add(name);
                if (names.size() < FRAMES) {
                    handler.postDelayed(capture, 300L);
                    return;
                }
                final String avatar = DynamicAvatarActivity.CameraPreviewFragment.mergeAvatarFiles(names);
                if (avatar != null && activity != null) {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("chrl.dt", avatar));
                    activity.finish();
                }
                cleanUp.run();
            }
        });
    }
}
