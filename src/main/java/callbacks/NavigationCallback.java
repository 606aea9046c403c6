package callbacks;

import com.renlevik.plugin.moxi.MoxiChatActivity;

/** Handed to the swipe-to-close set-up of the call screen: the screen it closes. */
public final class NavigationCallback {

    final MoxiChatActivity activity;

    public NavigationCallback(MoxiChatActivity activity) {
        this.activity = activity;
    }
}
