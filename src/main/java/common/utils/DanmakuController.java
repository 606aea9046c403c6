package common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import model.ShowComment;

/**
 * Bullet comments: the show's comments fly one after another across the video (container), in three
 * lanes, while started; pause stops new ones, hide also clears the screen.
 */
public class DanmakuController {
    private static final long GAP_MS = 1500, FLIGHT_MS = 6000;

    private final FrameLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ShowComment> comments = new ArrayList<>();
    private boolean hidden;
    private boolean running;
    private int next;

    private final Runnable launch = new Runnable() {
        @Override
        public void run() {
            if (!running || hidden) return;
            synchronized (comments) {
                // nothing to fly yet: stop, so that the start after setComments is not ignored
                if (comments.isEmpty()) {
                    running = false;
                    return;
                }
                fly(comments.get(next++ % comments.size()).content);
            }
            handler.postDelayed(this, GAP_MS);
        }
    };

    public DanmakuController(Activity activity, FrameLayout container) {
        this.container = container;
    }

    /** How many comments are loaded. */
    public int getCount() {
        synchronized (comments) {
            return comments.size();
        }
    }

    /** The comments to fly (from any thread). */
    public void setComments(List<ShowComment> list) {
        synchronized (comments) {
            comments.clear();
            comments.addAll(list);
            next = 0;
        }
    }

    public void start(Activity activity) {
        activity.runOnUiThread(() -> {
            if (running || hidden) return;
            running = true;
            handler.post(launch);
        });
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(launch);
    }

    public void hide() {
        hidden = true;
        pause();
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i).getTag() == this) container.removeViewAt(i);
        }
    }

    /** Lets the comments fly again, at once when the video plays. */
    public void show(Activity activity, boolean playing) {
        hidden = false;
        if (playing) start(activity);
    }

    private void fly(String text) {
        final TextView view = new TextView(container.getContext());
        view.setTag(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setShadowLayer(2, 1, 1, Color.BLACK);
        view.setSingleLine(true);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (next % 3) * Math.round(view.getTextSize() * 2);
        container.addView(view, params);
        final int width = Math.max(container.getWidth(), 1);
        final TranslateAnimation move = new TranslateAnimation(width, -width, 0, 0);
        move.setDuration(FLIGHT_MS);
        move.setInterpolator(new LinearInterpolator());
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.post(() -> container.removeView(view));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(move);
    }
}
