/*
 * Bound service that builds one RtcBinder in onCreate and returns that same binder to every client
 * binding to this instance.
 */
package com.renlevik.plugin.moxi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RTCService extends Service {
    private RtcBinder binder;


    @Override
    public final IBinder onBind(Intent intent) {

        return binder;
    }
    @Override
    public final void onCreate() {
        super.onCreate();
        this.binder = new RtcBinder(this);
    }

}
