package quiz;

import android.view.MotionEvent;
import android.view.View;

/** Swallows every touch on the view it is set on (the mask over the quiz's scrolling grid). */
public final class TouchConsumer implements View.OnTouchListener {

    private final int kind;

    public TouchConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
