package be;

import android.os.Handler;

import com.velbetro.sayhi.profile.DynamicAvatarActivity;

import java.util.ArrayList;

/**
 * Ends a dynamic-avatar run (action 1): the countdown starts over at the number of frames and the
 * frames taken so far are deleted.
 */
public final class DynamicAvatarCleanUpTask implements Runnable {

    private final int frames;
    private final int action;
    private final int[] countDown;
    private final ArrayList<String> names;
    private final Handler handler;

    public DynamicAvatarCleanUpTask(int frames, int action, int[] countDown, ArrayList<String> names, Handler handler) {
        this.frames = frames;
        this.action = action;
        this.countDown = countDown;
        this.names = names;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (action == 1) {
            DynamicAvatarActivity.CameraPreviewFragment.cleanUp(countDown, frames, names, handler);
        }
    }
}
