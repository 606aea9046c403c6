package xd;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/** Loads room avatars and the room level icon into the list rows. */
public final class AvatarLoader {
    private AvatarLoader() {
    }

    /** The avatar, cropped round; a room without one shows the default picture. */
    public static void loadAvatar(Activity activity, ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(com.velbetro.sayhi.R.drawable.ic_launcher);
            return;
        }
        Glide.with(activity).load(url).apply(RequestOptions.circleCropTransform()).into(view);
    }

    /** The level badge ("badge_level_" and the level); a room without a level, or past the badges, shows none. */
    public static void loadRoomIcon(Activity activity, String roomKey, int level, ImageView view) {
        final int res = level > 0 ? activity.getResources().getIdentifier("badge_level_" + level, "drawable",
                activity.getPackageName()) : 0;
        view.setImageResource(res);
        view.setVisibility(res != 0 ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
    }
}
