package b;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import ui.ImageHandler;

/** The picture to open full size, handed to the game's image handler. */
public final class i0_2 implements Observer<String> {
    private final FragmentActivity activity;
    private final ImageHandler handler;

    public i0_2(FragmentActivity activity, ImageHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onChanged(String url) {
        if (!activity.isFinishing()) handler.setImage(url);
    }
}
