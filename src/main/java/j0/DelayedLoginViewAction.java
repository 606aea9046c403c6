package j0;

import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * A delayed action on one of the login screen's views, picked by its code: 13 fades the still
 * logo in once the drawn intro animation has run.
 */
public class DelayedLoginViewAction implements Runnable {
    private final View view;
    private final int action;

    public DelayedLoginViewAction(View view, int action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 13) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
            view.setVisibility(View.VISIBLE);
        }
    }
}
