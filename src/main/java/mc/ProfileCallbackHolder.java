package mc;

import live.brainbattle.customview.HPHeartsView;

/** A brain-battle view's timed step; 3: the hearts are drawn again from the player's hearts now. */
public final class ProfileCallbackHolder implements Runnable {

    private final HPHeartsView view;
    private final int step;

    public ProfileCallbackHolder(HPHeartsView view, int step) {
        this.view = view;
        this.step = step;
    }

    @Override
    public void run() {
        if (step == 3) {
            HPHeartsView.refresh(view);
        }
    }
}
