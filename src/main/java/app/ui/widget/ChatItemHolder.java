/*
 * Holds the views of one chat row: two avatars and names, unread count, time, preview, status,
 * footer, divider and bubble.
 */
package app.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ChatItemHolder {
    public ImageView rightAvatar;
    public ImageView leftAvatar;
    public TextView unreadView;
    public TextView timeView;
    public TextView leftName;
    public TextView rightName;
    public TextView previewView;
    public TextView statusView;
    public TextView footerView;
    public View divider;
    public View leftBubble;
}
