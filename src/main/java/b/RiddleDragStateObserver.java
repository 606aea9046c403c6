package b;

import androidx.lifecycle.Observer;

import ui.DragStartHandler;

/** Action 0: the drag of the full-size picture started or let go, handed to the drag handler. */
public final class RiddleDragStateObserver implements Observer<Integer> {
    private final DragStartHandler handler;
    private final int action;

    public RiddleDragStateObserver(DragStartHandler handler, int action) {
        this.handler = handler;
        this.action = action;
    }

    @Override
    public void onChanged(Integer state) {
        if (action == 0) handler.onState(state);
    }
}
