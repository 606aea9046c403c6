package com.melrabex.chatroulette.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one info row (a post or a reply) and the item type the row shows now.
 */
public class InfoViewHolder {
    public ImageView avatarView;
    public ImageView typeIcon;
    public TextView labelView;
    public TextView contentView;
    public TextView referenceView;
    public View extraView;
    public int itemType;
}
