/*
 * Base activity of the game engine. Before the Cocos2d-x activity starts, onCreate reads two JSON
 * configs from assets into static fields. It then starts the Facebook, ads, analytics, device,
 * network and push parts and builds a Play Games client whose callbacks are handed to
 * GameServicesHelper. onResume turns the data of the launch intent into a push action, a local
 * notification action or a Facebook request link, then clears the intent so the data is handled
 * once. Activity results and connection outcomes go to the Facebook callback manager and
 * GameServicesHelper, and static helpers give other code the configs, the instance and ids.
 */
package com.prilefen.board_game.engine;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;

import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * The engine's base activity. It loads the base and app configs, starts the SDKs and the parts of
 * the engine that nothing else starts, and hands activity results, notification taps and device
 * tokens on to them.
 */
public class gold extends Cocos2dxActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final long time_day_S = Constants.DAY_SECONDS;
    /**
     * Request code for the Play Games sign-in resolution; onActivityResult matches it to tell
     * sign-in results apart from other results.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Set at the start of onCreate and never cleared, so static callers reach the most recently
     * created activity; it is null before that.
     */
    public static gold _staticInstance = null;
    /**
     * Each config is null when its asset is missing or is not valid JSON, so readers must allow
     * for null, as getServerAddress does.
     */
    public static JSONObject BASE_CONFIG = null;
    public static JSONObject APP_CONFIG = null;
    /**
     * onResume and onPause set these two flags together, so they are opposites once either method
     * has run; before that both are false.
     */
    public static boolean is_app_on_foreground = false;
    public static boolean is_app_on_background = false;
    public static boolean is_payment_in_progress = false;
    public static boolean checkLoginReminder = false;
    /**
     * getSessionId returns this value as text, so it reads "0" until the value is assigned.
     */
    public static long appStartTime_ = 0;

    private CallbackManager callbackManager = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GameServicesHelper gameServicesHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance and configs are set before super.onCreate, so anything the engine starts
        // inside that call can already read them.
        _staticInstance = this;
        BASE_CONFIG = readConfig("baseConfig.json");
        APP_CONFIG = readConfig("appConfig.json");
        super.onCreate(savedInstanceState);

        // Must exist before any activity result arrives, because onActivityResult uses it without
        // a null check.
        callbackManager = CallbackManager.Factory.create();
        FacebookInterface._staticInstance.onCreate();
        FacebookAnalyticsManager.initialize();
        AdsInterface._staticInstance.onCreate();
        DeviceInfo.getGAIDInBackground();
        DeviceInfo.initCrashlytics();
        ServiceCheckInterface.getInstance();
        // onDestroy unregisters the same singleton's receiver, so that receiver has to remain the
        // same object between the two calls.
        registerReceiver(NetworkInterface.getInstance().connReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .build();
        // The helper gets the same client that reports to this activity's callbacks, so both see
        // one connection.
        gameServicesHelper = new GameServicesHelper(mGoogleApiClient, this);

        NotificationController.getInstance().getRegistrationId(this);
    }

    /**
     * Reads the whole asset into a buffer sized by available() and parses it as UTF-8 JSON. Any IO
     * or JSON error is logged and returns null, so onCreate does not fail.
     */
    private JSONObject readConfig(String fileName) {
        try {
            InputStream is = getAssets().open(fileName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new JSONObject(new String(buffer, "UTF-8"));
        } catch (Exception e) {
            Log.e("gold", "cannot read " + fileName, e);
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_app_on_foreground = true;
        is_app_on_background = false;
        AdsInterface._staticInstance.resumeMediationAgent();
        FacebookInterface._staticInstance.onResume();

        // Data string of the intent that started the activity, or of the last one passed to
        // onNewIntent; null when the intent has none.
        String data = getIntent().getDataString();
        setIntent(new Intent()); // handled: a later resume without a new intent sends nothing again
        if (data == null) {
            return;
        }
        // A notification tap carries a JSON object, for example {"notifType":"local","type":2},
        // which calls onLocalNotification(2); any other text is treated as a URI.
        if (data.startsWith("{")) {
            try {
                JSONObject notif = new JSONObject(data);
                // optInt and optString supply defaults, so a missing type gives 0 and missing
                // params give empty strings; a notifType other than push or local does nothing.
                int type = notif.optInt("type", 0);
                if ("push".equals(notif.optString("notifType"))) {
                    NotificationController.pushNotifAction(NotificationController.NOTIF_SOURCE_PUSH, type, 0, 0,
                            notif.optString("param1"), notif.optString("param2"), notif.optString("param3"));
                } else if ("local".equals(notif.optString("notifType"))) {
                    NotificationController.getInstance().onLocalNotification(type);
                }
            } catch (JSONException e) {
                Log.e("gold", "notification data is not JSON: " + data);
            }
        } else {
            Uri link = Uri.parse(data);
            // Only a hierarchical URI that has a request_ids query goes to FacebookInterface. An
            // opaque URI such as mailto: would make getQueryParameter throw, which is why the
            // first check comes first.
            if (link.isHierarchical() && link.getQueryParameter("request_ids") != null) {
                FacebookInterface._staticInstance.onAppTargetedFromNotif(link);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        is_app_on_foreground = false;
        is_app_on_background = true;
        AdsInterface._staticInstance.pauseMediationAgent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the following onResume read its data.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(NetworkInterface.getInstance().connReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the Facebook callback manager and to GameServicesHelper whatever its
        // request code; only RC_SIGN_IN is then handled here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        gameServicesHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // Once sign-in is resolved, connecting again reports the outcome through
                // onConnected or onConnectionFailed.
                mGoogleApiClient.connect();
            } else if (resultCode == RESULT_CANCELED) {
                gameServicesHelper.onSignInCancelled();
            } else if (resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
                gameServicesHelper.onSignInFailed();
            } else {
                gameServicesHelper.onSignInUnknownError();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        gameServicesHelper.onConnected();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        gameServicesHelper.onConnectionSuspended();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When GameServicesHelper treats the failure as needing an app update, no sign-in
        // resolution is started.
        if (gameServicesHelper.checkForAppUpdateRequirement(connectionResult)) {
            return;
        }
        if (connectionResult.hasResolution()) {
            try {
                // Starts the resolution UI; its result returns to onActivityResult with
                // RC_SIGN_IN.
                connectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent can no longer be sent, connecting again produces a
                // fresh ConnectionResult.
                mGoogleApiClient.connect();
            }
        } else {
            gameServicesHelper.onConnectionFailed();
        }
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public FrameLayout getContentFrameLayout() {
        // mFrameLayout is the frame layout inherited from Cocos2dxActivity.
        return mFrameLayout;
    }

    public static void onDeviceTokenChange(final String token) {
        // A token change that arrives before any activity exists is dropped, because there is no
        // GL thread to run it on.
        if (_staticInstance == null) {
            return;
        }
        // The native call is posted to the GL thread, where the engine's native code runs.
        _staticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSyncDeviceToken(token);
            }
        });
    }

    public static String getSecureUniqueId() {
        // Reads ANDROID_ID through the latest created activity, so it may only be called after
        // onCreate.
        return Settings.Secure.getString(_staticInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSessionId() {
        return String.valueOf(appStartTime_);
    }

    public static String getServerAddress(String key) {
        // A missing config or missing key gives an empty string rather than null.
        return BASE_CONFIG == null ? "" : BASE_CONFIG.optString(key, "");
    }

    public static native void nativeSyncDeviceToken(String token);
}
