/*
 * Main game activity, built on gold, that connects Android and Firebase services to native code.
 * onCreate fixes portrait orientation and creates the notification controller before
 * super.onCreate. It then initializes Firebase and builds the phone verification callbacks.
 * onCreateView publishes the instance in _cbStaticInstance, which the static methods use to post
 * native callbacks to the GL thread. Phone sign-in runs in order: startPhoneVerification,
 * onCodeSent storing verificationId, onVerifyOtp building a credential, SigninWithPhone, then the
 * success or failure report. onResume also reads invite links from the launch intent, and the
 * static delta methods lazily open DatabaseHelper to queue, read and trim offline deltas.
 */
package com.prilefen.bead16.damru;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.prilefen.board_game.engine.StatsHandler;
import com.prilefen.board_game.engine.gold;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Callbreak extends gold {

    /**
     * Set in onCreateView, not onCreate; the two verification report methods drop their result
     * while it is null, but the other static helpers dereference it directly.
     */
    public static Callbreak _cbStaticInstance = null;
    /**
     * Built once per onCreate and passed to every startPhoneVerification call.
     */
    private static PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback;
    /**
     * Id from the latest onCodeSent, needed by onVerifyOtp; stays "" until a code has been sent.
     */
    private static String verificationId = "";

    /***************************************************
     **************DB SPECIFIC*************************
     ************************************************/
    private static DatabaseHelper dbHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("appdev", "onCreate callbreak");
        Log.d("authdev", "reached here");
        // Records launch time in the inherited appStartTime_ field before any other setup.
        appStartTime_ = System.currentTimeMillis();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Creating the controller before super.onCreate puts this subclass into the shared
        // _notificationInstance before the base activity's own setup runs.
        CBNotificationController.getInstance();

        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);

        FirebaseAuth.getInstance();
        // The callbacks must exist before startPhoneVerification hands mCallback to the provider.
        phoneNumberVerificationCB();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView returnValue = super.onCreateView();
        _cbStaticInstance = this;
        return returnValue;
    }

    @Override
    public void onResume() {
        // Native controllers are initialized on every resume, before super.onResume.
        nativeInitControllers();
        Uri uri = getIntent().getData();
        super.onResume();

        is_app_on_foreground = true;
        is_app_on_background = false;

        try {
            // A link needs r plus either prc or p. For ?r=AB12&p=1234567 the seven-character p is
            // kept as the room code; p=123 is cleared to "", so nothing is stored. prc is accepted
            // at any length and wins over p.
            if (uri != null && uri.getQuery() != null && uri.getQueryParameter("r") != null &&
                    (uri.getQueryParameter("p") != null || uri.getQueryParameter("prc") != null)) {
                final String refcode = uri.getQueryParameter("r");
                String prCode = "";
                if (uri.getQueryParameter("prc") != null) {
                    prCode = uri.getQueryParameter("prc");
                } else if (uri.getQueryParameter("p") != null) {
                    prCode = uri.getQueryParameter("p");
                    if (prCode.length() != 7) {
                        prCode = "";
                    }
                }
                final String code = prCode;
                if (code != null && !code.isEmpty() && refcode != null && !refcode.isEmpty()) {
                    StatsHandler.statsCount("invite", 1,
                            "whatsapp", "android", prCode, "", "");
                    // Both codes are saved in the key store before native code is told of the
                    // invite.
                    Cocos2dxHelper.setStringForKey("mf:t:referral_code", refcode);
                    Cocos2dxHelper.setStringForKey("mf:t:private_room_code", code);
                    _cbStaticInstance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Callbreak._cbStaticInstance.nativeOnPrivateInvite(code);
                        }
                    });
                }
            }
        } catch (Exception ex) {
        }

    }

    private void phoneNumberVerificationCB() {
        mCallback = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Automatic completion is only logged; sign-in happens only through onVerifyOtp.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d("authdev", "onVerificationCompleted:" + credential);

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w("authdev", "onVerificationFailed", e);
                // Maps Firebase error types to messages for native code; any other type is also
                // counted through StatsHandler with its class name.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    phoneNumberVerificationFailed("The format of the phone number provided is incorrect.");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    phoneNumberVerificationFailed("SMS Gateway not working, or too many requests.");
                } else if (e instanceof FirebaseNetworkException) {
                    phoneNumberVerificationFailed("Network error.");
                } else {
                    StatsHandler.statsCount("debug", 1, "phno_verify", "error", e.getClass().getCanonicalName(), "", "");
                    phoneNumberVerificationFailed("authdev, this should never come");
                }
            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // A newer code replaces verificationId, so only the most recently sent code can be
                // checked.
                super.onCodeSent(s, forceResendingToken);

                verificationId = s;
                Log.d("authdev", "otp sent, verificationId = " + verificationId);
                _cbStaticInstance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Callbreak._cbStaticInstance.nativeOnOTPSent();
                    }
                });
            }
        };
    }

    public static void startPhoneVerification(String phoneNumber) {
        Log.d("authdev", "startPhoneVerification " + phoneNumber);
        // Signs out any current user first, so the later signInWithCredential starts with no one
        // signed in.
        FirebaseAuth.getInstance().signOut();
        // 60-second timeout; callbacks are tied to _cbStaticInstance, so this must run after
        // onCreateView has set it.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                _cbStaticInstance,
                mCallback);
    }

    public static void onVerifyOtp(String otp) {
        Log.d("authdev", "verify OTP");
        PhoneAuthCredential credential;
        try {
            // If building the credential throws IllegalArgumentException, the failure is reported
            // as INVALID_OTP and sign-in is skipped.
            credential = PhoneAuthProvider.getCredential(verificationId, otp);
        } catch (IllegalArgumentException e) {
            Log.d("authdev", "ERROR cannot get phone credential");
            phoneNumberVerificationFailed("INVALID_OTP");
            return;
        }
        SigninWithPhone(credential);
    }

    private static void SigninWithPhone(PhoneAuthCredential credential) {
        Log.d("authdev", "SigninWithPhone starting");

        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("authdev", "otp correct");
                            FirebaseUser user = task.getResult().getUser();
                            String phNo = user.getPhoneNumber();
                            // Passes false, so no token refresh is forced; the number and token go
                            // to native code with success set to true.
                            String userToken = user.getIdToken(false).getResult().getToken();
                            phoneNumberVerificationComplete(phNo, userToken, true);
                        } else {
                            Exception ex = task.getException();
                            Log.d("authdev", "incorrect OTP exception " + ex.getClass().getCanonicalName());
                            // Network errors and invalid credentials get fixed messages, with
                            // INVALID_OTP matching the text used in onVerifyOtp. An invalid user
                            // has its error code counted, and any other type is counted by class
                            // name.
                            if (ex instanceof FirebaseNetworkException) {
                                phoneNumberVerificationFailed("Network error.");
                            } else if (ex instanceof FirebaseAuthInvalidCredentialsException) {
                                phoneNumberVerificationFailed("INVALID_OTP");
                            } else if (ex instanceof FirebaseAuthInvalidUserException) {
                                String errorCode = ((FirebaseAuthInvalidUserException) ex).getErrorCode();
                                Log.d("authdev", "invalid user errorCode = " + errorCode);
                                StatsHandler.statsCount("debug", 1,
                                        "phno_verify", "error_otp", "FirebaseAuthInvalidUserException"
                                        , errorCode, "");
                                phoneNumberVerificationFailed("Invalid User");
                            } else {
                                Log.d("authdev", "this should never come(otp time)");
                                StatsHandler.statsCount("debug", 1, "phno_verify", "error_otp",
                                        ex.getClass().getCanonicalName(), "", "");
                                phoneNumberVerificationFailed("authdev, this should never come(otp time)");
                            }
                        }
                    }
                });
    }

    /**
     * Both report methods post to the GL thread and silently drop the result when no activity
     * instance exists.
     */
    public static void phoneNumberVerificationComplete(final String phNo, final String userToken, final boolean success) {
        if (_cbStaticInstance != null) {
            _cbStaticInstance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Callbreak._cbStaticInstance.nativePhoneNoVerificationSuccess(phNo, userToken, success);
                }
            });
        }
    }

    public static void phoneNumberVerificationFailed(final String errMsg) {
        if (_cbStaticInstance != null) {
            _cbStaticInstance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Callbreak._cbStaticInstance.nativePhoneNoVerificationFaliure(errMsg);
                }
            });
        }
    }

    /**
     * All delta helpers share one dbHelper, created on first use from the application context.
     */
    public static void saveDelta(int seqId, String deltaString) {
        Log.d("authdev", "saveDelta " + deltaString);
        if (dbHelper == null) {
            Log.d("authdev", " dbHelper saveDelta " + deltaString);
            dbHelper = new DatabaseHelper(_cbStaticInstance.getApplicationContext());
        }
        Log.d("authdev", "adding delta");
        dbHelper.addDelta(seqId, deltaString);
    }

    /**
     * Returns the deltas with seqid below seqId joined by ";", or every delta when seqId is
     * negative.
     */
    public static String getDelta(int seqId) {
        Log.d("authdev", "getDelta ");
        if (dbHelper == null) {
            Log.d("authdev", " dbHelper getDelta " + seqId);
            dbHelper = new DatabaseHelper(_cbStaticInstance.getApplicationContext());
        }
        Log.d("authdev", "getting delta" + seqId);
        return dbHelper.getDeltas(seqId);
    }

    /**
     * Deletes deltas up to and including seqId, or all of them when seqId is negative.
     */
    public static void deleteDelta(int seqId) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(_cbStaticInstance.getApplicationContext());
        }
        dbHelper.removeDelta(seqId);
    }

    /**
     * An instance method, but it posts through the static instance rather than this.
     */
    public void onPaytmVerificationUpdate(final String phNo, final int status, final String message) {
        _cbStaticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Callbreak._cbStaticInstance.nativePaytmVerificationUpdate(phNo, status, message);
            }
        });
    }

    /**
     * Implemented in native code.
     */

    private native void nativeInitControllers();

    /**
     * Each of these five native methods is only called from a Runnable posted with runOnGLThread.
     */
    private native void nativePhoneNoVerificationSuccess(String phNo, String userToken, boolean success);

    private native void nativePhoneNoVerificationFaliure(String errMsg);

    private native void nativePaytmVerificationUpdate(String phNo, int status, String message);

    private native void nativeOnOTPSent();

    private native void nativeOnPrivateInvite(String code);

}
