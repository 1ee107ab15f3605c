/*
 * Stand-in for the Facebook SDK's LoginManager. A login starts the activity for LOGIN_ACTION
 * (asked permissions in EXTRA_REQUESTED_PERMISSIONS) with startActivityForResult(REQUEST_CODE);
 * its result, passed on by the registered CallbackManager, ends the login:
 * RESULT_OK with EXTRA_TOKEN and EXTRA_USER_ID makes the current AccessToken (permissions from
 * EXTRA_PERMISSIONS, or else the asked ones added to the current token's; expiry EXTRA_EXPIRES in
 * epoch milliseconds, or 60 days) and Profile (EXTRA_FIRST_NAME, EXTRA_LAST_NAME, EXTRA_EMAIL),
 * then onSuccess; RESULT_CANCELED gives onCancel; anything else gives onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    private static final String TAG = "FacebookStub";

    public static final String LOGIN_ACTION = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_REQUESTED_PERMISSIONS = "com.facebook.stub.extra.REQUESTED_PERMISSIONS";
    public static final String EXTRA_TOKEN = "com.facebook.stub.extra.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.stub.extra.USER_ID";
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.extra.PERMISSIONS";
    public static final String EXTRA_EXPIRES = "com.facebook.stub.extra.EXPIRES";
    public static final String EXTRA_FIRST_NAME = "com.facebook.stub.extra.FIRST_NAME";
    public static final String EXTRA_LAST_NAME = "com.facebook.stub.extra.LAST_NAME";
    public static final String EXTRA_EMAIL = "com.facebook.stub.extra.EMAIL";

    private static final long DEFAULT_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager instance = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback = null;
    private volatile List<String> requestedPermissions = new ArrayList<String>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, use CallbackManager.Factory.create().");
        }
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data);
            }
        });
    }

    /**
     * No check is made on the kind of permission here, while the SDK throws a FacebookException
     * when a publish or manage permission is passed to a read login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Likewise unchecked, while the SDK throws a FacebookException when a read permission is
     * passed to a publish login.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /** Clears the current token and profile. */
    public void logOut() {
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(final Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookSdkNotInitializedException(
                    "The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        requestedPermissions = new ArrayList<String>(permissions);
        final Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra(EXTRA_REQUESTED_PERMISSIONS, permissions.toArray(new String[0]));
        Log.d(TAG, "login asks for " + permissions);
        Runnable start = new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivityForResult(intent, REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no login activity", e);
                    FacebookCallback<LoginResult> cb = callback;
                    if (cb != null) {
                        cb.onError(new FacebookException("Log in attempt failed: no login activity"));
                    }
                }
            }
        };
        // The login activity is always started from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
    }

    private boolean onActivityResult(int resultCode, Intent data) {
        FacebookCallback<LoginResult> cb = callback;
        if (cb == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            cb.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || token == null || userId == null) {
            cb.onError(new FacebookException("Log in attempt failed: no access token or user id in the result"));
            return true;
        }

        List<String> requested = requestedPermissions;
        Set<String> granted = new LinkedHashSet<String>();
        String[] grantedExtra = data.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (grantedExtra != null) {
            granted.addAll(Arrays.asList(grantedExtra));
        } else {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && userId.equals(current.getUserId())) {
                granted.addAll(current.getPermissions());
            }
            granted.addAll(requested);
        }
        // Only the granted side is worked out, while the SDK also reports the asked permissions
        // left out as recently denied in its LoginResult.
        Set<String> recentlyGranted = new LinkedHashSet<String>();
        for (String permission : requested) {
            if (granted.contains(permission)) {
                recentlyGranted.add(permission);
            }
        }
        Date expires = new Date(data.getLongExtra(EXTRA_EXPIRES, System.currentTimeMillis() + DEFAULT_LIFETIME_MS));
        AccessToken accessToken = new AccessToken(token, userId, granted, expires);

        // The profile comes from the result's extras in this stub, while the SDK fetches it from
        // the Graph API once the new token becomes current.
        Profile.setCurrentProfile(new Profile(userId, textExtra(data, EXTRA_FIRST_NAME),
                textExtra(data, EXTRA_LAST_NAME), data.getStringExtra(EXTRA_EMAIL)));
        AccessToken.setCurrentAccessToken(accessToken);
        cb.onSuccess(new LoginResult(accessToken, recentlyGranted));
        return true;
    }

    private static String textExtra(Intent data, String name) {
        String value = data.getStringExtra(name);
        return value == null ? "" : value;
    }
}
