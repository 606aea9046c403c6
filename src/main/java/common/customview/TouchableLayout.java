/*
 * A RelativeLayout whose dispatchTouchEvent override passes each event on unchanged, so it handles
 * touches exactly like a plain RelativeLayout.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchableLayout extends RelativeLayout {

    public TouchableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        event.getAction();
        return super.dispatchTouchEvent(event);
    }
}
