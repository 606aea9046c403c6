// Stand-in for play-services-iid's InstanceID, which no registry serves: one random id per install, kept in
// the app's preferences, gives the push token for each sender and scope. Called members only.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The install's id, made on first use. */
    public String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    /** The token for that sender and scope: the same one until the install's id changes. */
    public String getToken(String authorizedEntity, String scope) {
        return getId() + ":" + authorizedEntity + ":" + scope;
    }
}
