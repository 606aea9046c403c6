package plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/** Follows whether the device is online; registered once per process by the plug-in's screens. */
public final class ConnectListener extends ConnectivityManager.NetworkCallback {

    public static volatile boolean online = true;
    private static ConnectListener registered;

    private final Context context;

    private ConnectListener(Context context) {
        this.context = context;
    }

    public static ConnectListener from(Context context) {
        return new ConnectListener(context.getApplicationContext());
    }

    public static synchronized void register(ConnectListener listener) {
        if (registered != null) {
            return;
        }
        try {
            final ConnectivityManager cm = (ConnectivityManager) listener.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerDefaultNetworkCallback(listener);
            registered = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAvailable(Network network) {
        online = true;
    }

    @Override
    public void onLost(Network network) {
        online = false;
    }
}
