/*
 * Fetches a GCM token on the IntentService worker thread and passes it to RegisterTask, which runs
 * on that same thread. Any failure while fetching or registering is logged at debug level and
 * dropped.
 */
package com.velbetro.sayhi.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.velbetro.sayhi.RegisterTask;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // String literals are interned, so every code path locking this literal shares one
            // lock, and token fetches in the process run one at a time.
            synchronized ("RegIntentService") {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken("", "GCM");

                Log.i("RegIntentService", "GCM Registration Token received");
                new RegisterTask(7, this, token).run();
            }

        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);

        }
    }
}
