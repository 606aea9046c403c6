package navigation;

import android.app.Activity;

import com.slidingmenu.lib.SlidingMenu;

import ee.ExitHelper;

/** Leaves the screen once its side menu has closed. */
public final class MenuCloseListener implements SlidingMenu.OnClosedListener {

    private final Activity activity;

    public MenuCloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClosed() {
        ExitHelper.exit(activity);
    }
}
