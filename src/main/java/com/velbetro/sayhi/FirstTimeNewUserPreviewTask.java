package com.velbetro.sayhi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background step of the sign-up screen picked by its int: 3 downloads the avatar picture that the
 * caller handed over ("chrl.dt10", e.g. from a social login) and shows it as the chosen avatar.
 */
class FirstTimeNewUserPreviewTask implements Runnable {
    private final int action;
    private final FirstTimeNewUserActivity activity;
    private final String url;

    FirstTimeNewUserPreviewTask(int action, FirstTimeNewUserActivity activity, String url) {
        this.action = action;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (action != 3 || url == null || url.length() == 0) return;
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.server(url)).openConnection();
            c.setConnectTimeout(12000);
            c.setReadTimeout(12000);
            final Bitmap bitmap;
            try (InputStream in = c.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                c.disconnect();
            }
            if (bitmap == null) return;
            activity.runOnUiThread(() -> {
                activity.avatarSelected = true;
                FirstTimeNewUserActivity.setAvatarBitmap(activity, bitmap);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
