/*
 * When the instance ID token is refreshed, starts RegistrationIntentService to fetch and register
 * a new token.
 */
package com.velbetro.sayhi.receiver;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
