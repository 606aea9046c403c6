package common.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

/**
 * Fixes gesture conflicts between nested views with vertical and horizontal scrolling.
 */
class NestedScrollableHost(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    private var touchStartX = 0f
    private var touchStartY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val parentView = findParentViewPager(parent as? View)
        val viewPager = parentView as? ViewPager2
        if (viewPager != null) {
            val orientation = viewPager.orientation
            // This only steps in when the child can scroll either way along the pager's axis.
            // Otherwise normal interception applies.
            val childScrolling = canChildScroll(-1f, orientation) || canChildScroll(1f, orientation)
            if (childScrolling) {
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    touchStartX = ev.x
                    touchStartY = ev.y
                    // The parent is barred from intercepting at ACTION_DOWN, before the gesture's
                    // direction is known.
                    super.getParent().requestDisallowInterceptTouchEvent(true)
                } else if (ev.action == MotionEvent.ACTION_MOVE) {
                    val x = ev.x - touchStartX
                    val y = ev.y - touchStartY
                    val isHorizontalScroll = orientation == ViewPager2.ORIENTATION_HORIZONTAL
                    // Movement along the pager's axis is halved. For a horizontal pager with dx=30
                    // and dy=20, scaledDx=15 and scaledDy=20, so the gesture counts as vertical.
                    val scaledDx = abs(x) * if (isHorizontalScroll) .5f else 1f
                    val scaledDy = abs(y) * if (isHorizontalScroll) 1f else .5f

                    // Nothing changes until the scaled movement exceeds the touch slop.
                    if (scaledDx > touchSlop || scaledDy > touchSlop) {
                        if (isHorizontalScroll == (scaledDy > scaledDx)) {
                            // The gesture runs across the pager's orientation, so let the parents intercept it
                            getParent().requestDisallowInterceptTouchEvent(false)
                        } else {
                            // 判断是否可以滚动
                            if (canChildScroll(if (isHorizontalScroll) x else y, orientation)) {
                                super.getParent().requestDisallowInterceptTouchEvent(true)
                            } else {
                                super.getParent().requestDisallowInterceptTouchEvent(false)
                            }
                        }
                    }
                }
            }
        }
        // This view never intercepts by itself; it only toggles its parent's permission to
        // intercept.
        return super.onInterceptTouchEvent(ev)

    }

    /**
     * Search upwards from the given view through [View.getParent], until we find an instance of [ViewPager2].
     *
     * @param initialView The view to start the search from
     * @return The enclosing [ViewPager2] view, if one was found, otherwise null.
     */
    private fun findParentViewPager(initialView: View?): View? {
        var v: View? = initialView

        // Walk up the view hierarchy
        while (v != null) {
            if (v is ViewPager2) {
                // Match found, return it
                return v
            }
            // Get the next view up, assuming that the parent is also a View
            v = v.parent as? View
        }

        // Nothing found, return null
        return null
    }

    private fun canChildScroll(delta: Float, orientation: Int): Boolean {
        // A positive finger delta reveals content toward the start, so the scroll direction is the
        // negated sign. A delta of 0 gives direction 0.
        val direction = -delta.sign
        return when (orientation) {
            // 0 and 1 are ViewPager2's horizontal and vertical orientations. Only the first child
            // is checked.
            0 -> getChildAt(0)?.canScrollHorizontally(direction.toInt()) ?: false
            1 -> getChildAt(0)?.canScrollVertically(direction.toInt()) ?: false
            else -> throw IllegalArgumentException()
        }
    }
}
