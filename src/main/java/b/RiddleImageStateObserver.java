package b;

import androidx.lifecycle.Observer;

import ui.ImageHandler;

/** Action 0: the full-size picture opens or closes with the image state. */
public final class RiddleImageStateObserver implements Observer<Integer> {
    private final ImageHandler handler;
    private final int action;

    public RiddleImageStateObserver(ImageHandler handler, int action) {
        this.handler = handler;
        this.action = action;
    }

    @Override
    public void onChanged(Integer state) {
        if (action == 0 && state != null) handler.setState(state);
    }
}
