/*
 * Plays a named frame animation and view animation together on a view, then closes the activity
 * once the view animation ends. startAnimation starts a worker thread and returns at once. The
 * worker builds an AnimationResourceLoader from the constructor's activity and appClass, then
 * fetches the AnimationDrawable and AnimationSet for the name. It moves to the UI thread, where
 * AnimationHolder makes the drawable the view's background and starts both. If loading fails, the
 * caller gets code 195 through the callback, or an error toast is shown and the activity is
 * finished.
 */
package common.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.R;

import app.ui.widget.ObjectCallback;
import app.util.Logger;

public class AnimationHelper {

    /**
     * Used to build the loader and to post the error toast. The view work and finishing use the
     * act parameter of startAnimation instead, which may be a different activity.
     */
    private final AppCompatActivity activity;

    public AnimationHelper(AppCompatActivity act) {
        super();
        this.activity = act;
        NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Loads and plays the animation on a background thread; always returns true.
     */
    public boolean startAnimation(
            final String animName,
            final View view,
            final AppCompatActivity act,
            final String appClass,
            final ObjectCallback callback) {
        // Loading runs on this thread, so the true returned below means only that the work was
        // queued. It does not mean the animation played.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    final AnimationResourceLoader loader = new AnimationResourceLoader(activity, appClass);
                    // The JSON is loaded before the two lookups below, which read from this same
                    // loader.
                    loader.loadJsonString();
                    final AnimationDrawable drawable = loader.getDrawableAnimation(animName, false);
                    // With no frame drawable, nothing is shown and the activity stays open; only
                    // the callback hears of it, with code 195 and a null item.
                    if (drawable == null) {
                        Log.e("AnimMgr", "ERROR in start animation!!!");
                        callback.onItem(195, null);
                        return;
                    }
                    final AnimationSet set = loader.getViewAnimation(animName);
                    // Background and animation changes on the view have to happen on the UI
                    // thread.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final AnimationHolder holder = new AnimationHolder(set, drawable, view);
                            // The listener is set before start2 runs, so the end event cannot be
                            // missed. Finishing follows the view animation's end, whatever state
                            // the frame animation is in.
                            holder.set.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationEnd(Animation animation) {
                                    act.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            view.setVisibility(View.INVISIBLE);
                                            act.finish();
                                        }
                                    });

                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationStart(Animation animation) {
                                }
                            });
                            AnimationHolder.start2(holder);

                        }
                    });

                } catch (Exception e) {
                    // This catches any failure in loading, including a null AnimationSet reaching
                    // the UI hop later. The toast is posted to the UI thread, while finish is
                    // called straight from this worker thread.
                    Logger.logError("AnimMgr", "ERROR show animation", e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(act, R.string.error_invalid);
                        }
                    });
                    act.finish();
                }
            }
        }).start();

        return true;
    }

    /**
     * Pairs a view animation and a frame drawable with the view that plays both.
     */
    private static final class AnimationHolder {
        private final AnimationSet set;
        private final AnimationDrawable drawable;
        private final View view;

        AnimationHolder(AnimationSet s, AnimationDrawable d, View v) {
            set = s;
            drawable = d;
            view = v;

            // The frame drawable becomes the view's background when the holder is built, so it is
            // in place before start2 runs.
            view.setBackgroundDrawable(d);
        }

        /**
         * Starts the frame animation first and then the view animation, which drives the end
         * listener.
         */
        static void start2(AnimationHolder holder) {
            holder.drawable.start();
            holder.view.startAnimation(holder.set);
        }
    }

}
