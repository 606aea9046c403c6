package app.adapter;

import com.melrabex.chatroulette.structs.Buddy;

import app.ui.widget.BuddyCallback;

/**
 * Redraws the owning ChatListAdapter on the UI thread when a buddy fetch answers.
 */
class ReloadListener implements BuddyCallback {

    final ChatListAdapter owner;

    ReloadListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onBuddy(int errCode, Buddy _b) {
        // The refresh runs whatever errCode is, and any exception from it is ignored.
        owner.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    owner.notifyDataSetChanged();
                } catch (Exception ignore) {
                }
            }
        });
    }
}
