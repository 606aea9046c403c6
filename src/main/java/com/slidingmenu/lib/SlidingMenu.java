package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The board's side menu: a panel laid over the screen's content, shown or hidden by toggle();
 * isMenuShowing() tells whether it shows; the listener of setOnClosedListener is told each time it closes.
 */
public class SlidingMenu extends FrameLayout {

    /** Told when the menu has closed. */
    public interface OnClosedListener {
        void onClosed();
    }

    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(View.GONE);
        setClickable(true);
    }

    /** Shows the menu when hidden, hides it when shown. */
    public void toggle() {
        boolean closing = isMenuShowing();
        setVisibility(closing ? View.GONE : View.VISIBLE);
        if (closing && closedListener != null) {
            closedListener.onClosed();
        }
    }

    /** Whether the menu shows. */
    public boolean isMenuShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }
}
