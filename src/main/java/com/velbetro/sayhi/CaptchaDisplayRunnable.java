package com.velbetro.sayhi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Shows a loaded captcha picture in the old sign-up screen.
 */
class CaptchaDisplayRunnable implements Runnable {
    private final FirstTimeNewActivity activity;
    private final byte[] data;
    private final String code;

    CaptchaDisplayRunnable(FirstTimeNewActivity activity, byte[] data, String code) {
        this.activity = activity;
        this.data = data;
        this.code = code;
    }

    @Override
    public void run() {
        if (activity.captchaImage == null || data == null) return;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) activity.captchaImage.setImageBitmap(bitmap);
    }
}
