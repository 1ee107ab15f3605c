// Stand-in for Firebase's com.google.firebase.FirebaseApp: keeps the application context handed
// to initializeApp so the other Firebase stand-ins (instance id) can store their state.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp = null;

    private Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Creates the default app, or points the existing one at the given context.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(appContext);
        } else {
            defaultApp.context = appContext;
        }
        return defaultApp;
    }

    /**
     * The default app if initializeApp was called, else null (used by the other stand-ins).
     */
    public static synchronized FirebaseApp getDefaultOrNull() {
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
