package bottleui;

import android.content.Context;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.rallemex.BottleActivity;

/** Shows the number of unread bottles as a red badge on the list button; none when it is 0. */
public final class BadgeObserver implements Observer<Integer> {
    private final Context context;
    private final ImageView button;
    private BottleActivity.BadgeDrawable badge;

    public BadgeObserver(Context context, ImageView button) {
        this.context = context;
        this.button = button;
    }

    @Override
    public void onChanged(Integer count) {
        if (badge != null) button.getOverlay().remove(badge);
        badge = null;
        if (count == null || count <= 0) return;
        badge = new BottleActivity.BadgeDrawable(context, button, count);
        badge.setBounds(0, 0, button.getWidth(), button.getHeight());
        button.getOverlay().add(badge);
    }

    /** The badge shown now; null when there is none. */
    public BottleActivity.BadgeDrawable getBadge() {
        return badge;
    }
}
