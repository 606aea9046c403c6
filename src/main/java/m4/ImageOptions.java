package m4;

import com.bumptech.glide.request.RequestOptions;
import com.velbetro.sayhi.R;

/**
 * Glide options for a game's icon: centred and cropped, with the placeholder while it loads.
 */
public final class ImageOptions {

    private ImageOptions() {
    }

    public static RequestOptions getDefault() {
        return new RequestOptions().centerCrop().placeholder(R.drawable.ic_launcher);
    }
}
