package b;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import ui.ImageHandler;

/** The picture to open full size, handed to the game's image handler. */
public final class RiddleImageObserver implements Observer<String> {
    private final FragmentActivity activity;
    private final ImageHandler handler;

    public RiddleImageObserver(FragmentActivity activity, ImageHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onChanged(String url) {
        if (!activity.isFinishing()) handler.setImage(url);
    }
}
