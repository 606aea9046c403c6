package com.velbetro.sayhi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.util.Collections;

import app.request.SetOptionsRequest;
import app.util.Logger;
import callback.LoadCallback;
import common.utils.TokenUtils;

/**
 * Background registration work, the action picking which: 3 loads the sign-up captcha, 7 sends a
 * new push token to the server, 9 checks the avatar for a face before photo verification.
 */
public final class RegisterTask implements Runnable {

    private final int action;
    private final Context context;
    private final Object arg;

    public RegisterTask(int action, Context context, Object arg) {
        this.action = action;
        this.context = context;
        this.arg = arg;
    }

    @Override
    public void run() {
        try {
            switch (action) {
                case 3:
                    FirstTimeNewUserActivity.fetchCaptcha((FirstTimeNewUserActivity) context, (LoadCallback) arg);
                    break;
                case 7:
                    sendToken((String) arg);
                    break;
                case 9:
                    checkAvatar((VerificationPhotoInfoActivity) context, (Intent) arg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error("RegisterTask", e);
        }
    }

    /** Stores the token as the account's "tk" option; it is kept only once the server took it. */
    private void sendToken(String token) throws Exception {
        if (token == null || token.length() == 0 || !ServiceStub.isLoggedIn()) {
            return;
        }
        final int code = new SetOptionsRequest(ServiceStub.hiNo, Collections.singletonList("tk"),
                Collections.singletonList(token)).execute();
        if (code == 0) {
            TokenUtils.saveToken(context, token);
        }
    }

    private static void checkAvatar(final VerificationPhotoInfoActivity a, final Intent intent) {
        final Bitmap avatar = ServiceStub.getCachedBitmap(ServiceStub.hiNo);
        boolean face = false;
        if (avatar != null) {
            // FaceDetector needs an RGB_565 bitmap of even width
            final Bitmap rgb = avatar.copy(Bitmap.Config.RGB_565, false);
            final int w = rgb.getWidth() & ~1;
            final Bitmap even = w == rgb.getWidth() ? rgb : Bitmap.createBitmap(rgb, 0, 0, w, rgb.getHeight());
            face = new FaceDetector(even.getWidth(), even.getHeight(), 1)
                    .findFaces(even, new FaceDetector.Face[1]) > 0;
        }
        final boolean found = face;
        a.runOnUiThread(() -> VerificationPhotoInfoActivity.handleVerificationResult(a, found, intent));
    }
}
