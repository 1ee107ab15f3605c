// Stand-in for Firebase Auth's com.google.firebase.auth.PhoneAuthProvider: the "SMS" is a log line
// (tag FirebaseAuthStub) carrying the number and a random 6-digit code; one verification is
// pending at a time and FirebaseAuth.signInWithCredential checks credentials against it.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final String TAG = "FirebaseAuthStub";
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();

    // The pending verification; a new verifyPhoneNumber replaces it.
    private static String pendingId = null;
    private static String pendingNumber = null;
    private static String pendingCode = null;

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /**
     * Answers on the main looper: onVerificationFailed for a number that is not "+" and 8-15
     * digits, else "sends" the code and calls onCodeSent. No auto-retrieval, so the timeout is
     * only logged.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit,
                                  Activity activity, final OnVerificationStateChangedCallbacks callbacks) {
        if (callbacks == null) {
            throw new NullPointerException("OnVerificationStateChangedCallbacks must not be null");
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            Log.d(TAG, "invalid phone number " + phoneNumber);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        // Unlike Firebase, there is no quota, so FirebaseTooManyRequestsException is never
        // reported here.
        final String verificationId;
        synchronized (PhoneAuthProvider.class) {
            // The code never expires and stays valid until used or replaced, unlike Firebase,
            // which rejects an expired one with ERROR_SESSION_EXPIRED.
            pendingId = UUID.randomUUID().toString();
            pendingNumber = phoneNumber;
            pendingCode = String.format("%06d", random.nextInt(1000000));
            verificationId = pendingId;
            Log.d(TAG, "SMS to " + phoneNumber + ": verification code " + pendingCode
                    + " (verificationId " + verificationId + ", timeout "
                    + unit.toSeconds(timeout) + "s)");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty()) {
            throw new IllegalArgumentException("Cannot create PhoneAuthCredential without verificationId.");
        }
        if (smsCode == null || smsCode.isEmpty()) {
            throw new IllegalArgumentException("Cannot create PhoneAuthCredential without smsCode.");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Returns the verified phone number and ends the pending verification, or throws when the
     * verification id is not the pending one or the code is wrong.
     */
    static synchronized String checkCredential(PhoneAuthCredential credential)
            throws FirebaseAuthInvalidCredentialsException {
        if (pendingId == null || !pendingId.equals(credential.verificationId)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid.");
        }
        if (!pendingCode.equals(credential.smsCode)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid.");
        }
        String number = pendingNumber;
        pendingId = pendingNumber = pendingCode = null;
        return number;
    }
}
