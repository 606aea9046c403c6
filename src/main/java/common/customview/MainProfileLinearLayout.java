/*
 * Paints the area under the view holder child with a content background colour, and decides
 * whether ancestors may take touch gestures from a ViewPager2 child. onFinishInflate finds both
 * children and enables drawing. onDraw uses the holder's bottom edge, and onInterceptTouchEvent
 * uses the pager's orientation, page count and current page. The touch-down point is kept in downX
 * and downY between events.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.velbetro.sayhi.R;


public class MainProfileLinearLayout extends LinearLayout {

    /**
     * Set in onFinishInflate; stays null if no child has that id, and touch handling then falls
     * back to the default.
     */
    private ViewPager2 pager = null;
    private View viewHolder;
    private int downX = 0;
    private int downY = 0;
    /**
     * Reused across draws so a frame allocates no new Rect or Paint.
     */
    private Rect rect = null;
    private Paint paint = null;

    public MainProfileLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainProfileLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        final View holder = viewHolder;
        if (holder != null) {
            // Fill the area below the holder view with the content background colour
            final int right = getWidth();
            // The holder's bottom is in this layout's coordinates, so the fill spans from there to
            // the layout's bottom at full width.
            final int top = holder.getBottom();
            final int bottom = getHeight();
            if (rect == null) rect = new Rect(0, top, right, bottom);
            else rect.set(0, top, right, bottom);
            if (paint == null) {
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
            }
            // The theme colour is used when theme info is present; otherwise the bkg_content
            // resource colour is used.
            paint.setColor(com.melrabex.chatroulette.plugin.ThemeUtils.getThemeInfo() != null ? com.melrabex.chatroulette.plugin.ThemeUtils.getBackgroundColor()
                    : ContextCompat.getColor(getContext(), R.color.bkg_content));
            canvas.drawRect(rect, paint);
        }

        // The fill is drawn before super and before children are dispatched, so children paint
        // over it.
        super.onDraw(canvas);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        pager = findViewById(R.id.vip_simple_pager);
        viewHolder = findViewById(R.id.view_holder);
        // ViewGroups skip onDraw by default; without this the fill would never appear.
        setWillNotDraw(false);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {

        // With no pager, input disabled, no adapter, or one page or fewer there is nothing to page
        // through, so default behaviour applies.
        if (pager == null || !pager.isUserInputEnabled() || pager.getAdapter() == null
                || pager.getAdapter().getItemCount() <= 1) {
            return super.onInterceptTouchEvent(ev);
        }

        // Keep the parent from intercepting while the pager can still scroll in the drag direction
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // Each gesture starts by letting the parent intercept again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                int ux = (int) ev.getX();
                int uy = (int) ev.getY();
                // As computed here, dv holds the horizontal distance and dh the vertical one.
                int dv = Math.abs(ux - downX);
                int dh = Math.abs(uy - downY);

                // Orientation 1 is ViewPager2's vertical orientation, and 0 below is horizontal.
                if (pager != null && pager.getOrientation() == 1) {

                    if (pager == null) {
                        break;
                    }
                    if (pager.getAdapter() == null) {
                        break;
                    }
                    // A gesture that starts outside the pager's bounds leaves the parent's
                    // decision unchanged.
                    if (downY < pager.getTop() || downY > pager.getBottom() || downX < pager.getLeft() || downX > pager.getRight()) {
                        break;
                    }
                    int currentItem = pager.getCurrentItem();
                    int count = pager.getAdapter().getItemCount();
                    if (dh > dv) {

                        if (currentItem == 0 && uy - downY > 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            // The parent is blocked unless the drag runs off an end. Example: with
                            // 3 pages on page 2, an upward drag gives uy - downY < 0, so this
                            // passes false and the parent may scroll; on page 1 it passes true.
                            getParent().requestDisallowInterceptTouchEvent(!(currentItem == count - 1 && uy - downY < 0));
                        }
                    } else if (dv > dh) {
                        // A mostly sideways drag on a vertical pager goes to the parent.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (pager != null && pager.getOrientation() == 0) {
                    if (pager == null) {
                        break;
                    }
                    if (pager.getAdapter() == null) {
                        break;
                    }
                    if (downY < pager.getTop() || downY > pager.getBottom() || downX < pager.getLeft() || downX > pager.getRight()) {
                        break;
                    }
                    if (dv > dh) {

                        int currentItem = pager.getCurrentItem();
                        int count = pager.getAdapter().getItemCount();
                        if (currentItem == 0 && ux - downX > 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(
                                    !(currentItem == count - 1 && ux - downX < 0));
                        }
                    } else if (dh > dv) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        // Returns the default decision; the code above only changes what the parent may intercept.
        return super.onInterceptTouchEvent(ev);
    }
}
