package ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ai.enigma.EnigmaViewModel;

import com.velbetro.sayhi.R;

/**
 * The drag of the full-size picture: it follows the finger, and let go further than a quarter of
 * its height away it closes; nearer, it springs back.
 */
public final class DragStartHandler {
    private final FragmentActivity activity;
    private final View image;

    public DragStartHandler(FragmentActivity activity) {
        this.activity = activity;
        this.image = activity.findViewById(R.id.iv_image);
    }

    /** How far the picture was dragged (pixels, down positive). */
    public void onDrag(Float offset) {
        if (offset != null) image.setTranslationY(offset);
    }

    public void onState(Integer state) {
        if (state == null || state != EnigmaViewModel.DRAG_RELEASED) return;
        if (Math.abs(image.getTranslationY()) > image.getHeight() / 4f) {
            EnigmaViewModel.of(activity).getImageState().setValue(EnigmaViewModel.IMAGE_CLOSED);
        }
        image.animate().translationY(0).start();
    }
}
