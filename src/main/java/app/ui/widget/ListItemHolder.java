/*
 * Holds a row's title, subtitle, avatar images and parallel name and value strings.
 */
package app.ui.widget;

import android.widget.ImageView;
import android.widget.TextView;

public class ListItemHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView[] avatars;
    public String[] names;
    public String[] values;
}
