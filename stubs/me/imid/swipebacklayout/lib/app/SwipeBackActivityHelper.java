package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeBackLayout's SwipeBackActivityHelper (me.imid.swipebacklayout, not served by
 * any registry), with the members the app calls: onActivityCreate(), onPostCreate() and findViewById.
 * It wraps the activity's content in a layout that follows a drag starting at the left edge (the
 * right edge in right-to-left layouts) and finishes the activity once the drag passes a third of
 * the width.
 */
public class SwipeBackActivityHelper {
    private final Activity activity;
    private SwipeLayout layout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** On create: the window turns see-through so the screen below shows while dragging. */
    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout = new SwipeLayout(activity);
    }

    /** On post-create: the content moves into the swipe layout, with the theme's window background. */
    public void onPostCreate() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View content = decor.getChildAt(0);
        final TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        content.setBackgroundResource(theme.getResourceId(0, 0));
        theme.recycle();
        decor.removeView(content);
        layout.addView(content);
        decor.addView(layout);
    }

    public View findViewById(int id) {
        return layout == null ? null : layout.findViewById(id);
    }

    /** Follows an edge drag with its child and finishes the activity past a third of the width. */
    final class SwipeLayout extends FrameLayout {
        private final float edge;
        private float downX;
        private boolean dragging;

        SwipeLayout(Activity context) {
            super(context);
            edge = 20 * context.getResources().getDisplayMetrics().density;
        }

        private boolean rtl() {
            return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                dragging = rtl() ? downX >= getWidth() - edge : downX <= edge;
            }
            return dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging) {
                return super.onTouchEvent(ev);
            }
            // Distance dragged away from the edge, in the swipe's direction.
            final float dx = rtl() ? downX - ev.getX() : ev.getX() - downX;
            final View child = getChildAt(0);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (child != null) {
                        child.setTranslationX(Math.max(0, dx) * (rtl() ? -1 : 1));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                        activity.finish();
                    } else if (child != null) {
                        child.setTranslationX(0);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
