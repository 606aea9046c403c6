package b;

import androidx.lifecycle.Observer;

import ui.ImageHandler;

/** Action 0: the full-size picture opens or closes with the image state. */
public final class j0_2 implements Observer<Integer> {
    private final ImageHandler handler;
    private final int action;

    public j0_2(ImageHandler handler, int action) {
        this.handler = handler;
        this.action = action;
    }

    @Override
    public void onChanged(Integer state) {
        if (action == 0 && state != null) handler.setState(state);
    }
}
