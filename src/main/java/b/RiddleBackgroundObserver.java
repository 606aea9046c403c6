package b;

import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;

/** Action 0: the riddle game's background shows the riddle's picture, or nothing without a riddle. */
public final class RiddleBackgroundObserver implements Observer<String> {
    private final ImageView bkg;
    private final int action;
    private final FragmentActivity activity;

    public RiddleBackgroundObserver(ImageView bkg, int action, FragmentActivity activity) {
        this.bkg = bkg;
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onChanged(String url) {
        if (action != 0 || activity.isFinishing()) return;
        if (url == null) {
            Glide.with(activity).clear(bkg);
            bkg.setImageDrawable(null);
        } else {
            // as a Uri, as the play page loads it (the String loader takes web addresses only)
            Glide.with(activity).load(Uri.parse(url)).into(bkg);
        }
    }
}
