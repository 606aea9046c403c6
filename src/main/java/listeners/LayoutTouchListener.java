package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.velbetro.sayhi.profile.PhotoViewActivity;

import common.utils.NavigationUtils;

/**
 * A tap on the viewer's background, beside the photo, closes the viewer as a tap on the photo
 * does.
 */
public final class LayoutTouchListener implements View.OnTouchListener {

    private final PhotoViewActivity activity;

    public LayoutTouchListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            NavigationUtils.close(activity);
        }
        return true;
    }
}
