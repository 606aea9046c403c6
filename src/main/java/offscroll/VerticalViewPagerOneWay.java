package offscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The brain battle's vertical pager: once lockSwipes() is called it takes no swipes, so pages move only forward, as
 * the screen moves them to the next battle.
 */
public class VerticalViewPagerOneWay extends VerticalViewPager {

    private boolean locked;

    public VerticalViewPagerOneWay(Context context) {
        super(context);
    }

    public VerticalViewPagerOneWay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lockSwipes() {
        locked = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}
