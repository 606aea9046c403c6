/*
 * Starts RegistrationIntentService whenever the instance ID token is refreshed, so registration
 * runs again with the new token.
 */
package com.velbetro.sayhi;

import com.velbetro.sayhi.receiver.RegistrationIntentService;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        Intent i = new Intent(this, RegistrationIntentService.class);
        startService(i);

    }


}
