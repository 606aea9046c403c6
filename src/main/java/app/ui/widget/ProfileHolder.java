/*
 * Holds one profile row's avatar, name, age, location, status and time views, its container and
 * its row index.
 */
package app.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ProfileHolder {
    public ImageView avatarView;
    public TextView nameView;
    public TextView ageView;
    public TextView locationView;
    public TextView statusView;
    public TextView timeView;
    public View container;
    public int rowIndex;
}
