package com.velbetro.sayhi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Follow-up work handed to a thread, the action picking which: 4 tells the user what failed,
 * 8 looks the device's country up on the map, 9 handles an FCM push, 12 passes the captured
 * verification frame on.
 */
public final class FailureTask implements Runnable {

    private final int action;
    private final Object host;
    private final Object arg;

    public FailureTask(int action, Object host, Object arg) {
        this.action = action;
        this.host = host;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (action) {
            case 4:
                Toast.makeText((Activity) host, (String) arg, Toast.LENGTH_SHORT).show();
                break;
            case 8:
                LocateActivity.geocodeAddressQuietly((LocateActivity) host, (String) arg);
                break;
            case 9:
                MyFcmListenerService.processMessageSafely((MyFcmListenerService) host, (RemoteMessage) arg);
                break;
            case 12:
                VerificationPhotoActivityNew.EyeBlinkFragment.sendPreviewToUi(
                        (VerificationPhotoActivityNew.EyeBlinkFragment) host, (Bitmap) arg);
                break;
            default:
                break;
        }
    }
}
