package com.velbetro.sayhi;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.PermissionHelper;

/**
 * A dialog button picked by its int: 0 opens the buddy's profile from the block list's action
 * dialog; 1 takes a new avatar photo with the camera on the sign-up screen (result 991), asking for
 * the camera permission first.
 */
class PickAvatarListener implements DialogInterface.OnClickListener {
    private final int action;
    private BlockListActivity.BlockActionDialog dialog;
    private Buddy buddy;
    private FirstTimeNewUserActivity activity;
    private PermissionHelper permissionHelper;

    PickAvatarListener(int action, BlockListActivity.BlockActionDialog dialog, Buddy buddy) {
        this.action = action;
        this.dialog = dialog;
        this.buddy = buddy;
    }

    PickAvatarListener(int action, FirstTimeNewUserActivity activity, PermissionHelper permissionHelper) {
        this.action = action;
        this.activity = activity;
        this.permissionHelper = permissionHelper;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (action == 0) {
            if (buddy != null && dialog.getActivity() != null) {
                ActivityHelper.openProfile(dialog.getActivity(), buddy, 0);
            }
        } else if (action == 1) {
            permissionHelper.requestPermission(Manifest.permission.CAMERA, 991, new PermissionHelper.Callback() {
                @Override
                public void onResult(int requestCode, int result) {
                    if (result != PackageManager.PERMISSION_GRANTED) return;
                    try {
                        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 991);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String getRationale(int requestCode) {
                    return "";
                }

                @Override
                public String getSettingsMessage(int requestCode) {
                    return "";
                }
            });
        }
    }
}
