package com.velbetro.sayhi.chatroom;

import androidx.activity.result.ActivityResultCallback;

/**
 * The music picker's storage permission answer (action 0): the list loads, or the screen closes.
 */
final class PermissionCallback implements ActivityResultCallback<Boolean> {
    private final ShowMusicListActivity activity;
    private final int action;

    PermissionCallback(ShowMusicListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (action == 0) ShowMusicListActivity.onStorageChecked(activity, granted);
    }
}
