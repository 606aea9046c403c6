/*
 * Clears ServiceStub.chatFiles on every result. On code 0 it also clears the AppPrefs cache and
 * restores the avatar URL given at construction to both myProfile and ServiceStub.avatarUrl.
 */
package com.velbetro.sayhi;

import app.ui.widget.ObjectCallback;

import com.melrabex.chatroulette.structs.UserProfile;

class GroupSyncCallback implements ObjectCallback {
    GroupSyncCallback(ServiceStub svc, String originAva) {
        mOriginAvatarUrl = originAva;
    }



    @Override
    public void onItem(int code, Object item) {
        ServiceStub.chatFiles = null;
        if (code == 0) {
            AppPrefs.clearCache();
            final UserProfile up = ServiceStub.myProfile;
            // If no profile is loaded, neither avatar value is changed.
            if (up != null) {
                up.setAvatarUrl(mOriginAvatarUrl);
                ServiceStub.avatarUrl = mOriginAvatarUrl;
            }
        }
    }

    private final String mOriginAvatarUrl;
}
