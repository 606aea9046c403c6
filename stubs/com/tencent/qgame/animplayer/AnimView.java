// Stand-in for Tencent VAP's (com.tencent.qgame.animplayer, not served) AnimView, a native alpha-video
// renderer that is not rebuilt here: a plain view that reports a play of an existing file as started and
// completed (nothing is drawn) and a missing file as failed, so the code that waits on it runs on.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;

import java.io.File;

public class AnimView extends FrameLayout {

    private IAnimListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playing;

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimListener(IAnimListener l) {
        listener = l;
    }

    public void startPlay(final File file) {
        final IAnimListener l = listener;
        if (file == null || !file.exists()) {
            if (l != null) {
                l.onFailed(10007, "file not found");
            }
            return;
        }
        playing = true;
        final AnimConfig config = new AnimConfig();
        if (l != null && !l.onVideoConfigReady(config)) {
            playing = false;
            return;
        }
        if (l != null) {
            l.onVideoStart();
        }
        // Completion comes later on the main thread, as a real play would end.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    playing = false;
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }
            }
        });
    }

    public void setScaleType(com.tencent.qgame.animplayer.util.ScaleType type) {
        // Nothing is drawn, so the scale type changes nothing.
    }

    public void stopPlay() {
        playing = false;
    }

    public boolean isRunning() {
        return playing;
    }
}
