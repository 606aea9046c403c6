package b;

import androidx.lifecycle.Observer;

import ui.DragStartHandler;

/** Action 0: how far the full-size picture was dragged, handed to the drag handler. */
public final class k0_2 implements Observer<Float> {
    private final DragStartHandler handler;
    private final int action;

    public k0_2(DragStartHandler handler, int action) {
        this.handler = handler;
        this.action = action;
    }

    @Override
    public void onChanged(Float offset) {
        if (action == 0) handler.onDrag(offset);
    }
}
