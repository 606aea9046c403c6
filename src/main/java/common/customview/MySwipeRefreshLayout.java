/*
 * SwipeRefreshLayout subclass with the layout-inflation constructor; canChildScrollUp only
 * delegates to the parent behavior.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp();
    }

}
