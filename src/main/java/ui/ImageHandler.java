package ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import ai.enigma.EnigmaViewModel;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.R;

/**
 * The riddle's picture opened full size over the game (iv_image): it shows the image data while
 * the image state is open; a drag on it is handed to the view model, a tap closes it.
 */
public final class ImageHandler {
    private final FragmentActivity activity;
    private final ImageView image;
    private float downY;
    private boolean moved;

    @SuppressLint("ClickableViewAccessibility")
    public ImageHandler(FragmentActivity activity) {
        this.activity = activity;
        this.image = activity.findViewById(R.id.iv_image);
        final EnigmaViewModel vm = EnigmaViewModel.of(activity);
        image.setOnTouchListener((v, e) -> {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = e.getRawY();
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moved = moved || Math.abs(e.getRawY() - downY) > 8;
                    if (moved) {
                        vm.getDragState().setValue(EnigmaViewModel.DRAG_MOVING);
                        vm.getDragData().setValue(e.getRawY() - downY);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (moved) {
                        vm.getDragState().setValue(EnigmaViewModel.DRAG_RELEASED);
                    } else {
                        vm.getImageState().setValue(EnigmaViewModel.IMAGE_CLOSED);
                    }
                    return true;
                default:
                    return false;
            }
        });
    }

    /** Loads the picture to show. */
    public void setImage(String url) {
        if (url == null || activity.isFinishing()) return;
        // as a Uri, as the play page loads it (the String loader takes web addresses only)
        Glide.with(activity).load(Uri.parse(url)).into(image);
    }

    public void setState(int state) {
        image.setTranslationY(0);
        image.setVisibility(state == EnigmaViewModel.IMAGE_OPEN ? View.VISIBLE : View.GONE);
    }
}
