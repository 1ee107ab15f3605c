// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser: a phone-signed-in user whose
// id token is a random string made here (a new one on forceRefresh).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String phoneNumber;
    private String idToken = null;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns an already completed task, so getResult() can be read at once.
     */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Unlike Firebase, a cached token here never expires.
        if (idToken == null || forceRefresh) {
            idToken = "stub-id-token." + UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
