// Stand-in for Google Play services' GoogleApiAvailability, a host service not available here: the services count as present.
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

    /** No code here names an error the user could fix. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** Null, as for every error that is not user resolvable. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
