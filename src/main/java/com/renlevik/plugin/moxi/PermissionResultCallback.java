package com.renlevik.plugin.moxi;

import android.Manifest;
import android.content.pm.PackageManager;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;
import common.utils.PermissionHelper;

/**
 * The call's permissions: the camera (105) goes on to the microphone (106), and the microphone
 * starts the call. A refusal says which permission is missing and ends the call.
 */
final class PermissionResultCallback implements PermissionHelper.Callback {

    private final MoxiChatActivity activity;

    PermissionResultCallback(MoxiChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int requestCode, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 105) {
                MoxiChatActivity.getPermissionManager(activity).requestPermission(Manifest.permission.RECORD_AUDIO, 106, this);
            } else if (requestCode == 106) {
                MoxiChatActivity.startCall(activity);
            }
            return;
        }
        AppUtils.showAlert(requestCode == 105 ? R.string.err_camera_forbidden : R.string.err_mic_forbidden, activity);
        MoxiChatActivity.hangUp(activity);
    }

    @Override
    public String getRationale(int requestCode) {
        return activity.getString(requestCode == 105 ? R.string.permission_camera_explain : R.string.permission_record_audio_explain);
    }

    @Override
    public String getSettingsMessage(int requestCode) {
        return activity.getString(R.string.permission_audio_camera_set_in_settings);
    }
}
