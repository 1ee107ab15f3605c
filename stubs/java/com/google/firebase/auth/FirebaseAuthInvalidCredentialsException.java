// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a malformed phone number,
// a wrong SMS code or an unknown verification id.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
