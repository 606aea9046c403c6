package offscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager paged up and down: touches are handed to the pager with x and y swapped, and the page
 * transformer given lays the pages out vertically.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** The transformer that places the pages (drawn in reverse order, so a later page slides over). */
    public void setPageTransformer(PageTransformer transformer) {
        setPageTransformer(true, transformer);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        final float w = getWidth(), h = getHeight();
        if (w > 0 && h > 0) {
            ev.setLocation((ev.getY() / h) * w, (ev.getX() / w) * h);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
