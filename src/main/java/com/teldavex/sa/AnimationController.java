package com.teldavex.sa;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays the "tsy" frames (baseDir/tsy/*.a, in name order) on the image view in a loop. Its
 * handler takes 6 pause, 7 resume and 8 stop; the wait dialog closes once the frames are read.
 */
final class AnimationController {

    static final int FRAME = 1, READY = 5, PAUSE = 6, RESUME = 7, STOP = 8;
    static final long FRAME_MS = 80;
    /** Paused while the screen is not in front; read before a controller exists too. */
    static volatile boolean paused;

    private final ImageView image;
    private final ArrayList<Bitmap> frames = new ArrayList<>();
    private int current;
    private boolean stopped;
    private boolean loaded;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case READY:
                    loaded = true;
                    progress.dismiss();
                    if (!paused) sendEmptyMessage(FRAME);
                    break;
                case FRAME:
                    if (paused || stopped || !loaded || frames.isEmpty()) return;
                    image.setImageBitmap(frames.get(current));
                    current = (current + 1) % frames.size();
                    sendEmptyMessageDelayed(FRAME, FRAME_MS);
                    break;
                case PAUSE:
                    paused = true;
                    removeMessages(FRAME);
                    break;
                case RESUME:
                    paused = false;
                    removeMessages(FRAME);
                    sendEmptyMessage(FRAME);
                    break;
                case STOP:
                    stopped = true;
                    removeCallbacksAndMessages(null);
                    break;
                default:
            }
        }
    };
    private final ProgressDialog progress;

    AnimationController(SoundAnimationActivity activity, ImageView image, ProgressDialog progress) {
        this.image = image;
        this.progress = progress;
        new Thread(() -> {
            File[] files = new File(ResourcePaths.baseDir, "tsy").listFiles((d, n) -> n.endsWith(".a"));
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    Bitmap b = BitmapFactory.decodeFile(f.getPath());
                    if (b != null) frames.add(b);
                }
            }
            handler.sendEmptyMessage(READY);
        }).start();
    }

    Handler getHandler() {
        return handler;
    }
}
