// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth: phone sign-in checked
// against PhoneAuthProvider's pending verification, answered through a real (completed) Task.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Only logs, unlike Firebase Auth, which clears the current user.
     */
    public void signOut() {
        Log.d("FirebaseAuthStub", "signed out");
    }

    /**
     * The task is completed before it is returned; its listeners run on the main looper.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        try {
            FirebaseUser user = new FirebaseUser(PhoneAuthProvider.checkCredential(credential));
            Log.d("FirebaseAuthStub", "signed in " + user.getPhoneNumber());
            source.setResult(new AuthResult(user));
        } catch (FirebaseAuthInvalidCredentialsException e) {
            Log.d("FirebaseAuthStub", "sign-in failed: " + e.getErrorCode());
            source.setException(e);
        }
        return source.getTask();
    }
}
