package com.velbetro.sayhi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import common.utils.AppUtils;

/**
 * Background step picked by its int: 7 stores the cropped sign-up avatar as the files sent at
 * registration and shows it; 10 finds the position of the given address on the location screen (last known fix, else geocoded).
 */
class UploadTask implements Runnable {
    private final int action;
    private final FirstTimeNewUserActivity signup;
    private final Intent data;
    private final LocateActivity locate;
    private final String address;

    UploadTask(int action, FirstTimeNewUserActivity activity, Intent data) {
        this.action = action;
        this.signup = activity;
        this.data = data;
        this.locate = null;
        this.address = null;
    }

    UploadTask(int action, LocateActivity activity, String address) {
        this.action = action;
        this.signup = null;
        this.data = null;
        this.locate = activity;
        this.address = address;
    }

    @Override
    public void run() {
        try {
            if (action == 7) {
                ServiceStub.chatFiles = AppUtils.saveAvatarFromIntent(signup, data,
                        ProtocolParser.avatarFileName(ServiceStub.hiNo));
                // chatFiles[1] is the preview picture
                final Bitmap bitmap = BitmapFactory.decodeFile(ServiceStub.chatFiles[1].getPath());
                signup.runOnUiThread(() -> {
                    signup.avatarSelected = true;
                    if (bitmap != null) FirstTimeNewUserActivity.setAvatarBitmap(signup, bitmap);
                });
            } else if (action == 10) {
                LocateActivity.lookupLocation(locate, address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
