package xd;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import ae.RoomListItem;
import ae.RoomSessionInfo;

/** Shows the user's own room on the room list: name, level, status, avatar, member count. */
public final class RoomObserverBinder implements Observer<RoomSessionInfo> {
    private final Activity activity;
    private final TextView nameView, levelView, statusView, countView;
    private final ImageView countryView, avatarView, waveView;

    public RoomObserverBinder(Activity activity, TextView nameView, TextView levelView, Activity host,
            ImageView countryView, TextView statusView, ImageView avatarView, TextView countView,
            ImageView waveView) {
        this.activity = activity;
        this.nameView = nameView;
        this.levelView = levelView;
        this.countryView = countryView;
        this.statusView = statusView;
        this.avatarView = avatarView;
        this.countView = countView;
        this.waveView = waveView;
    }

    @Override
    public void onChanged(RoomSessionInfo info) {
        final RoomSessionInfo.OwnRoom own = info == null ? null : info.ownRoom;
        // without a room of its own the row invites to create one
        if (own == null) {
            nameView.setText(RoomState.roomName);
            statusView.setText(io.agora.chatroom.R.string.ch_create_room);
            countView.setText("");
            levelView.setText("");
            waveView.setVisibility(View.INVISIBLE);
            AvatarLoader.loadAvatar(activity, avatarView, RoomState.buildKey(RoomState.keyPrefix, null, null));
            return;
        }
        nameView.setText(own.title);
        statusView.setText(own.description.isEmpty()
                ? activity.getString(io.agora.chatroom.R.string.welcome_everyone) : own.description);
        countView.setText(String.valueOf(own.count));
        levelView.setText(RoomListItem.formatStatus(activity, own.time, true));
        waveView.setVisibility(own.count > 0 ? View.VISIBLE : View.INVISIBLE);
        AvatarLoader.loadAvatar(activity, avatarView, own.avatarUrl);
        AvatarLoader.loadRoomIcon(activity, RoomState.roomKey, own.level, countryView);
    }
}
