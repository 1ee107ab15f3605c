/*
 * Stand-in for the IronSource SDK's IntegrationHelper: validating the integration only logs.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    private static final String TAG = "IronSource";

    public static void validateIntegration(Activity activity) {
        Log.d(TAG, "validateIntegration(" + activity + ")");
    }
}
