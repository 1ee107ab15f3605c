/*
 * Stand-in for the Facebook SDK's FacebookSdk: remembers that the SDK was initialised and the
 * application context it was given.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext = null;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /** The context given to sdkInitialize, or null before it. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
