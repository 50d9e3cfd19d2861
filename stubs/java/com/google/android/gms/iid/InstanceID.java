// Stand-in for Google Play services (com.google.android.gms.iid): a push token made once per app install and kept in its SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("gms_iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The same token for every call in this install. */
    public String getToken(String authorizedEntity, String scope) {
        // Both arguments are ignored, where Play services gives a separate token per sender and
        // scope.
        synchronized (InstanceID.class) {
            String token = preferences.getString("token", null);
            if (token == null) {
                token = "iid-" + UUID.randomUUID();
                preferences.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
