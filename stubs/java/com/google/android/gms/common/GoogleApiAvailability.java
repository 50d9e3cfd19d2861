// Stand-in for Google Play services (com.google.android.gms.common): answers that Play services are present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error occurs here, so none is resolvable. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * An empty Dialog for any code, where Play services gives null for codes that are not
     * resolvable.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new Dialog(activity);
    }
}
