// Stand-in for play-services-iid's InstanceIDListenerService, which no registry serves: a Service that runs
// onTokenRefresh when it is started (the stand-in's token is refreshed by starting it). Called members only.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the install's token must be fetched and sent again. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
