// Stand-in for Firebase's com.google.firebase.FirebaseTooManyRequestsException: request quota exceeded.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
