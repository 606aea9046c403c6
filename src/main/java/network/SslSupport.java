package network;

import android.content.Context;

import javax.net.ssl.SSLContext;

/** Whether this device can talk TLS 1.2, so the start-up requests may use https. */
public final class SslSupport {
    public static boolean isSupported(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2").init(null, null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
