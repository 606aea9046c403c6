package xd;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/** Names the room list's two tabs: all rooms, followed rooms. */
public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(position == 0 ? io.agora.chatroom.R.string.ch_rooms : io.agora.chatroom.R.string.followed);
    }
}
