package b;

import androidx.lifecycle.Observer;

import ui.DragStartHandler;

/** Action 0: how far the full-size picture was dragged, handed to the drag handler. */
public final class RiddleDragObserver implements Observer<Float> {
    private final DragStartHandler handler;
    private final int action;

    public RiddleDragObserver(DragStartHandler handler, int action) {
        this.handler = handler;
        this.action = action;
    }

    @Override
    public void onChanged(Float offset) {
        if (action == 0) handler.onDrag(offset);
    }
}
