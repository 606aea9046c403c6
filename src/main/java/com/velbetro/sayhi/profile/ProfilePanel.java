package com.velbetro.sayhi.profile;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.Chatroulette;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

/**
 * The older home's profile panel: the user's avatar, name and id, and the points left.
 */
public class ProfilePanel {

    private final Chatroulette activity;
    private final View panel;
    private final ImageView avatar;
    private final TextView name;
    private final TextView points;

    /** The panel holds the avatar, the name line and the points line, in that order. */
    public ProfilePanel(Chatroulette activity, View panel) {
        this.activity = activity;
        this.panel = panel;
        final ViewGroup group = (ViewGroup) panel;
        avatar = (ImageView) group.getChildAt(0);
        name = (TextView) group.getChildAt(1);
        points = (TextView) group.getChildAt(2);
        reload();
    }

    public void updateInfo() {
        name.setText(AppPrefs.getDisplayName(activity) + " (ID " + AppPrefs.getHiNo(activity) + ")");
        points.setText(activity.getString(R.string.points) + ": " + ServiceStub.points);
    }

    /** Shows the panel again with the stored profile and avatar. */
    public void reload() {
        panel.setVisibility(View.VISIBLE);
        updateInfo();
        final Buddy me = new Buddy(AppPrefs.getHiNo(activity), AppPrefs.getDisplayName(activity), 1);
        me.loadAvatar(avatar);
    }

    public void setAvatar(Resources res, byte[] data) {
        avatar.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }
}
