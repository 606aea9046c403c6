package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.content.Intent;

import common.utils.PermissionHelper;

/**
 * The "gallery" button of the sign-up avatar dialog (action 0): picks a picture (result 992),
 * which is then cropped.
 */
class MediaSourceListener implements DialogInterface.OnClickListener {
    private final int action;
    private final FirstTimeNewUserActivity activity;
    private final PermissionHelper permissionHelper;

    MediaSourceListener(int action, FirstTimeNewUserActivity activity, PermissionHelper permissionHelper) {
        this.action = action;
        this.activity = activity;
        this.permissionHelper = permissionHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action != 0) return;
        // the system picker needs no storage permission
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), 992);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
