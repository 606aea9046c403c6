package rc;

import android.content.Context;

import common.utils.AppUtils;
import pc.DownloadCallback;

/** Whether a load may start: without a network the callback is told at once (code 1) and the load is skipped. */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static boolean checkNetwork(Context context, DownloadCallback callback) {
        if (AppUtils.isNetworkAvailable(context)) {
            return true;
        }
        callback.onUpdate(1, null);
        return false;
    }
}
