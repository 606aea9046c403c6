package g5;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one person's row in a list (ratings, tips), kept as the row's tag.
 */
public class BuddyItemView {
    public View actionView;
    public ImageView avatar;
    public TextView name;
    public TextView status;
    public TextView title;
    public TextView tipCountView;
}
