/*
 * Makes sure a file named by the path is in the cache directory. If the file already exists, the
 * profile handler is sent message 2; otherwise the owner's settings fetch it for the current user
 * number.
 */
package com.velbetro.sayhi.profile;

import app.util.Logger;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;

import java.io.File;

class UserIconFetchTask implements Runnable {
    final String path;
    final ProfileViewController owner;

    UserIconFetchTask(ProfileViewController owner, final String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            if (new File(AppConfig.cacheDir, path).exists()) {
                ProfileViewController.profileHandler.sendEmptyMessage(2);
            } else {
                owner.settings.fetchOnUserIcon(owner.activity, AppPrefs.getHiNo(owner.activity), path);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, and no message is sent in that case.
            Logger.logError("PfleWpNew", "ERROR in _fetchUserIcon", e);
        }

    }
}
