// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: a random token made once and
// kept (in memory, and in SharedPreferences when FirebaseApp has a context).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.stub";
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token = null;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Always returns a locally made token at once, unlike Firebase, which gets its token from the
     * server and returns null until it is available.
     */
    public synchronized String getToken() {
        FirebaseApp app = FirebaseApp.getDefaultOrNull();
        SharedPreferences prefs = app == null ? null
                : app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (token == null && prefs != null) {
            token = prefs.getString("token", null);
        }
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            Log.d("FirebaseIidStub", "new token " + token);
        }
        if (prefs != null && !token.equals(prefs.getString("token", null))) {
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
