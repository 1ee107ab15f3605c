/*
 * Connects the game's native code to the Facebook Android SDK for login, session checks, friend
 * lists, app requests, feed and link posts, and screenshot sharing through intents or Messenger.
 * Callers use static methods that reach the single _staticInstance. onCreate must run first: it
 * initializes the SDK, builds the ShareDialog that the link-sharing methods reuse, and registers
 * the login callback that handles logins started here. Results go back to native code through the
 * native methods at the end, many of them posted to the GL thread with runOnGLThread. Shared state
 * is the cached token string, the web dialog currently shown with its action and params, the last
 * Messenger thread parameters, and a few static flags.
 */
package com.prilefen.board_game.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so _staticInstance is the only instance, and the native methods and
 * instance fields are reached through it.
 */
public class FacebookInterface {

    /**
     * Set on every GraphRequest this class builds, so the /me, friends, invitable-friends and
     * request-lookup calls all target the same Graph API version.
     */
    public static String FACEBOOK_GRAPH_API_VERSION = "v2.8";
    public static FacebookInterface _staticInstance = new FacebookInterface();
    /**
     * accessFriendList sets this to true before asking for user_friends. Only a login success that
     * newly grants user_friends sets it back to false, so a cancelled or failed request leaves it
     * true.
     */
    public static boolean friendListAccessReqInProgress = false;
    /**
     * Permissions requested by every login that starts because there is no token; accessFriendList
     * and checkFbLogInReminder ask for narrower lists instead.
     */
    private final static List<String> LOGIN_PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");
    /**
     * Read and cleared only in tokenUpdated; when it is true at a token change, it causes one
     * upload of shareMessage and imagePath.
     */
    private static boolean pendingAnnounce = false;
    /**
     * Message and image path that tokenUpdated passes to uploadToFacebook for the deferred upload.
     */
    public static String shareMessage = "";
    public static String imagePath  = "";
    private ShareDialog shareDialog = null;
    /**
     * Last known token string. It is refreshed in onCreate, on login success and on each token
     * change that leaves a token; getFbAccessToken maps null to "".
     */
    private String	sn_access_token	= "";
    /**
     * Messenger thread parameters from the last ACTION_PICK intent that onResume counted; onResume
     * compares against them to tell a new thread from a repeat.
     */
    private MessengerThreadParams threadParams = null;
    /**
     * The web dialog built by fbPostRequest, fbPostFeed or fbShareLink, together with its action
     * name and params; each completion listener resets all three to null.
     */
    private WebDialog dialog = null;
    private String dialogAction = null;
    private Bundle dialogParams = null;

    private FacebookInterface() {
    }

    /**
     * Must be called before any other method here, because the SDK, shareDialog and the login
     * callback are all set up in this method.
     */
    public void onCreate() {
        FacebookSdk.sdkInitialize(gold._staticInstance.getApplicationContext());
        shareDialog = new ShareDialog(gold._staticInstance);
        // Each token change, including the ones caused by login and logout, is routed to
        // tokenUpdated so the cached string follows the SDK.
        AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                tokenUpdated();
            }
        };
        // Picks up a token restored from an earlier session, so getFbAccessToken has a value
        // before any login callback fires.
        if(AccessToken.getCurrentAccessToken() != null){
            sn_access_token = AccessToken.getCurrentAccessToken().getToken();
        }

        // Results of the logInWith... calls made by this class arrive here through the callback
        // manager of gold._staticInstance. Cancel, error and a success that carries a token each
        // clear the native in-progress flag.
        LoginManager.getInstance().registerCallback(gold._staticInstance.getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i("FacebookCallback", "onSuccess");
                        // A success with no token is only logged, and the in-progress flag is left
                        // as fbOpenSessionAndFetchData set it.
                        if (loginResult.getAccessToken() != null) {
                            FacebookInterface._staticInstance.sn_access_token = loginResult.getAccessToken().getToken();
                            // executeAndWait blocks until the response arrives, so the /me request
                            // runs inside an AsyncTask instead of on the thread that delivered the
                            // login result.
                            new AsyncTask<Void, Void, String>() {
                                protected String doInBackground(Void... params) {
                                    GraphRequest graphRequest = GraphRequest.newMeRequest(
                                            AccessToken.getCurrentAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(JSONObject user, GraphResponse response) {
                                                    FacebookRequestError error = response.getError();
                                                    if (error != null) {
                                                        Log.e("Facebook", "meRequest error: " + error.toString());
                                                    } else if (AccessToken.getCurrentAccessToken() == null) {
                                                        Log.e("Facebook", "meRequest error: Access Token null");
                                                    } else {
                                                        String email = "";
                                                        String first_name = "";
                                                        String last_name = "";
                                                        String snuid = "";
                                                        String id = "";
                                                        // Granted permissions are joined with commas. For a
                                                        // set holding public_profile and email the result is
                                                        // "public_profile,email" or the reverse, because the
                                                        // set's iteration order is not fixed.
                                                        String perms = "";
                                                        Boolean firstTime = true;
                                                        if (AccessToken.getCurrentAccessToken() != null) {
                                                            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
                                                            if (permissions != null) {
                                                                for (String perm : permissions) {
                                                                    if (firstTime == false) {
                                                                        perms += ",";
                                                                    }
                                                                    perms += perm;
                                                                    firstTime = false;
                                                                }
                                                            }
                                                        }

                                                        // Each field is read in its own try, so a missing
                                                        // field, which makes getString throw JSONException,
                                                        // leaves only that value as "" and the other fields
                                                        // are still read.
                                                        try {
                                                            email = user.getString("email");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            first_name = user.getString("first_name");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            last_name = user.getString("last_name");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // snuid and id both take the Graph "id" value, so
                                                        // native code receives the same id in both id slots
                                                        // of the call below.
                                                        try {
                                                            snuid = user.getString("id");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            id = user.getString("id");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Sends the profile with fromConfig false and source
                                                        // 1. The token is read again from AccessToken rather
                                                        // than taken from loginResult.
                                                        FacebookInterface._staticInstance.nativeSetPersonalizedFBData(false, 1, AccessToken.getCurrentAccessToken().getToken(), first_name, last_name, snuid, id, email, perms);
                                                    }
                                                }
                                            });
                                    Bundle parameters = new Bundle();
                                    // Only these fields are requested; any of them absent from the
                                    // response stays "" through the catches above.
                                    parameters.putString("fields", "id,name,first_name,last_name,email");
                                    graphRequest.setParameters(parameters);
                                    graphRequest.setVersion(FACEBOOK_GRAPH_API_VERSION);
                                    graphRequest.executeAndWait();
                                    return null;
                                }
                            }.execute(null, null, null);
                            // Posted as soon as the AsyncTask has started, without waiting for the
                            // /me request to complete, so native code can see the request end
                            // before the profile data arrives.
                            gold._staticInstance.runOnGLThread(new Runnable() {
                                public void run() {
                                    FacebookInterface._staticInstance.nativeSetRequestInProgress(false);
                                }
                            }
                            );

                            // Only a login that newly granted user_friends ends the pending
                            // friend-list request and tells native code to load the list; a login
                            // that already held the permission does not reach this.
                            if (loginResult.getRecentlyGrantedPermissions().contains("user_friends") == true) {
                                friendListAccessReqInProgress = false;
                                gold._staticInstance.runOnGLThread(new Runnable() {
                                    public void run() {
                                        FacebookInterface._staticInstance.nativeAccessFriendList();
                                    }
                                }
                                );
                            }
                        } else {
                            Log.e("FacebookCallback", "onSuccess - loginResult.getAccessToken() is null");
                        }
                    }

                    // Clears the in-progress flag and reports a fixed message, so native code can
                    // tell a cancel from an error only by the text.
                    @Override
                    public void onCancel() {
                        Log.i("FacebookCallback", "onCancel");
                        gold._staticInstance.runOnGLThread(new Runnable() {
                            public void run() {
                                FacebookInterface._staticInstance.nativeSetRequestInProgress(false);
                                FacebookInterface._staticInstance.nativeLoginError("User canceled login");
                            }
                        }
                        );
                    }

                    // The SDK exception is logged only through the tag; native code receives the
                    // fixed message, not the exception text.
                    @Override
                    public void onError(FacebookException exception) {
                        Log.i("FacebookCallback", "onError");
                        gold._staticInstance.runOnGLThread(new Runnable() {
                            public void run() {
                                FacebookInterface._staticInstance.nativeSetRequestInProgress(false);
                                FacebookInterface._staticInstance.nativeLoginError("Facebook login error");
                            }
                        }
                        );
                    }
                });
    }
    /**
     * Runs on every token change. When the token becomes null, sn_access_token keeps its previous
     * value.
     */
    private void tokenUpdated(){
        if(AccessToken.getCurrentAccessToken() != null){
            _staticInstance.sn_access_token = AccessToken.getCurrentAccessToken().getToken();
            // The flag is cleared before the upload, so a later token change cannot start the same
            // upload again, even when this one throws.
            if(pendingAnnounce){
                pendingAnnounce = false;
                if(AccessToken.getCurrentAccessToken() != null){
                    try {
                        uploadToFacebook("", shareMessage, "", "", imagePath, "");
                    }catch (Exception ex){
                        Log.d("", "Alex gone case!");
                    }
                }
            }
        }
    }

    /**
     * Returns "" instead of null, so callers always get a string.
     */
    public static String getFbAccessToken()
    {
        return (_staticInstance.sn_access_token == null) ? "" : _staticInstance.sn_access_token;
    }

    /**
     * Reads the device accounts of the given type and returns the name of the first one, or ""
     * when there is none.
     */
    public static String getFacebookId()
    {
        String fbUid = "";
        AccountManager manager = AccountManager.get(gold._staticInstance.getApplicationContext());
        Account[] accounts = manager.getAccountsByType("com.facebook.auth.login");

        // With limit 1 the loop stops after the first account, so later accounts are never read.
        int limit = 1;

        for (int j = 0; j < limit && j < accounts.length; j++) {
            Account account = accounts[j];
            fbUid = account.name;
        }

        return fbUid;
    }

    /**
     * Re-encodes the captured image as a JPEG in the external cache and offers it through an
     * ACTION_SEND chooser, targeted at the named package when that package is installed.
     */
    public static void shareScreenShotViaFb(String imageUrl) {
        StatsHandler.statsCount("screenCaptureBtn", 1, "screencapture_fb_post", "click", "", "", "");
        boolean shareFlag = false;

        File myFile = new File(imageUrl);

        // If the image cannot be decoded, the compress call below fails inside the try; that
        // failure, like any other write failure, is ignored, and the share still goes out with the
        // file's URI.
        Bitmap myBitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath());

        // The file name is fixed, so each share overwrites the file written by the previous one.
        File outputFile = new File(gold._staticInstance.getExternalCacheDir() + "/fbScreenShare.jpg");

        FileOutputStream out;
        try {
            out = new FileOutputStream(outputFile);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {

        }

        Uri photoUri = Uri.fromFile(outputFile);

        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Teen Patti Gold");

        PackageManager packageManager = gold._staticInstance.getPackageManager();

        // getPackageInfo throws NameNotFoundException when the package is absent. The intent then
        // stays untargeted, and the chooser lists every app that accepts it.
        try {
            packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);

            sendIntent.setPackage("com.facebook.katana");
            shareFlag = true;
        } catch (PackageManager.NameNotFoundException e) {
        }


        try {
            gold._staticInstance.startActivity(Intent.createChooser(sendIntent, "Share via..."));
        } catch (ActivityNotFoundException ex) {
        }

        // The stat records whether the target package was installed, not whether the user
        // completed the share.
        if (shareFlag) {
            StatsHandler.statsCount("screencapture", 1, "fb_post", "", "", "", "");
        } else {
            StatsHandler.statsCount("screencapture", 0, "fb_post", "", "", "", "");
        }
    }

    /**
     * Shares through Messenger when its package is installed; otherwise it falls back to
     * shareScreenShotViaFb with the same image and returns. info is attached as the share's
     * metadata.
     */
    public static void shareScreenShotViaMessenger(String imageUrl, String info) {
        PackageManager pm = gold._staticInstance.getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.orca", PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            shareScreenShotViaFb(imageUrl);
            return;
        }
        StatsHandler.statsCount("screenCaptureBtn", 1, "screencapture_fb_messenger", "click", "", "", "");

        File myFile = new File(imageUrl);

        Bitmap myBitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath());

        String mimetype = "image/jpeg";
        // Written with a fixed name in the external cache and declared as image/jpeg to Messenger,
        // matching the JPEG compression below.
        File outputFile = new File(gold._staticInstance.getExternalCacheDir() + "/Share.jpg");

        FileOutputStream out;
        try {
            out = new FileOutputStream(outputFile);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // A write failure records a 0 stat but does not stop the share, and the success stat
            // at the end is still recorded.
            StatsHandler.statsCount("screencapture", 0, "fb_messenger", "", "", "", "");
        }

        Uri photoUri = Uri.fromFile(outputFile);

        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(photoUri, mimetype)
                        .setMetaData(info)
                        .build();

        // Request code 1 tags this share in the result that returns to gold._staticInstance.
        MessengerUtils.shareToMessenger(
                gold._staticInstance,
                1,
                shareToMessengerParams);

        StatsHandler.statsCount("screencapture", 1, "fb_messenger", "", "", "", "");
    }

    /**
     * Same re-encode-and-share steps as shareScreenShotViaFb, but to fbShare.jpg, with no package
     * targeting and no stats; tokenUpdated calls it for the deferred upload.
     */
    public static void uploadToFacebook(String vid, String message, String title, String cta, String imgURL, String linkURL) throws FileNotFoundException {
        File myFile = new File(imgURL);

        Bitmap myBitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath());

        File outputFile = new File(gold._staticInstance.getExternalCacheDir() + "/fbShare.jpg");

        FileOutputStream out;
        try {
            out = new FileOutputStream(outputFile);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {

        }

        Uri photoUri = Uri.fromFile(outputFile);

        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Teen Patti Gold");

        // When no app can handle the chooser intent, the ActivityNotFoundException is only logged.
        try {
            gold._staticInstance.startActivity(Intent.createChooser(sendIntent, "Share via..."));
        } catch (ActivityNotFoundException ex) {
            Log.d("alex","something is wrong");
        }
    }

    /**
     * Marks a request in progress on the GL thread, then starts the default-permission login. The
     * callback registered in onCreate clears the flag on cancel, error or a success that carries a
     * token.
     */
    public void fBOpenSessionAndFetchData(){
        // Request the user to start session.
        gold._staticInstance.runOnGLThread(new Runnable()
        {
            public void run()
            {
                FacebookInterface._staticInstance.nativeSetRequestInProgress(true);
            }
        }
        );
        internalLoginWithReadPermission(LOGIN_PERMISSIONS, "fBOpenSessionAndFetchData");
    }

    /**
     * True only when a token exists and the stored session-open day is recent enough.
     * fb_session_expiry in BASE_CONFIG gives the window in days; if it cannot be read, the default
     * "7" is used.
     */
    public static boolean isAccessTokenValid() {
        String fb_session_expiry = "7";
        try{
            fb_session_expiry = gold.BASE_CONFIG.getString("fb_session_expiry");
        }
        catch (Exception ex){
            Log.e("eagle", "Error in fetching fb expiry from baseConfig");
        }
        Date lastOpenDate = new Date();// Initialize to current date.
        // fbOpenActiveSession stores this value in MM/dd/yyyy form, so only the day is kept, and
        // parsing it yields midnight at the start of that day.
        String lastMediaOpenTime = Cocos2dxHelper.getStringForKey("mf:t:fbsession_last_open", "");
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

        if (lastMediaOpenTime != ""){// Fetch value
            try {
                // A parse failure leaves lastOpenDate at the current time, so the window then runs
                // a full expiry period from now.
                lastOpenDate = df.parse(lastMediaOpenTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else{// last open time is not available - so treat the session as already expired.
            // With no stored day, the date is moved back by the expiry plus one, for example 8
            // days when the expiry is 7, so adding 7 below lands one day in the past and the check
            // fails.
            Calendar c1 = Calendar.getInstance();
            c1.setTime(lastOpenDate);
            c1.add(Calendar.DATE, (Integer.parseInt(fb_session_expiry) + 1) * -1);
            lastOpenDate = c1.getTime();
        }

        Date currDate = new Date();
        Calendar c1 = Calendar.getInstance();
        c1.setTime(lastOpenDate);
        // The window ends at the stored day plus the expiry. For a date parsed to midnight of day
        // D and an expiry of 7, the token counts as valid up to midnight at the start of day D+7.
        c1.add(Calendar.DATE, Integer.parseInt(fb_session_expiry));
        Date currPushToDate = c1.getTime();
        if (AccessToken.getCurrentAccessToken() != null && !currDate.after(currPushToDate)) {
            return true;
        }
        return false;
    }

    /**
     * Runs the same validity test as isAccessTokenValid. When the test passes, it sends the token,
     * granted permissions and cached Profile to native code and returns true; otherwise it starts
     * the login on a new thread and returns false.
     */
    public static boolean fbOpenActiveSession(boolean allowLoginUI) {
        String fb_session_expiry = "7";
        try{
        fb_session_expiry = gold.BASE_CONFIG.getString("fb_session_expiry");
        }
        catch (Exception ex){
            Log.e("Login", "Error in fetching fb expiry from baseConfig");
        }
        Date lastOpenDate = new Date();                // Initialize to current date.
        String lastMediaOpenTime = Cocos2dxHelper.getStringForKey("mf:t:fbsession_last_open", "");
        // df and currDate are final so the login thread below can format the day this check ran.
        final DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

        if (lastMediaOpenTime != ""){// Fetch value
            try {
                lastOpenDate = df.parse(lastMediaOpenTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else{// last open time is not available - so treat the session as already expired.
            Calendar c1 = Calendar.getInstance();
            c1.setTime(lastOpenDate);
            c1.add(Calendar.DATE, (Integer.parseInt(fb_session_expiry) + 1) * -1);
            lastOpenDate = c1.getTime();
        }

        final Date currDate = new Date();
        Calendar c1 = Calendar.getInstance();
        c1.setTime(lastOpenDate);
        c1.add(Calendar.DATE, Integer.parseInt(fb_session_expiry));
        Date currPushToDate = c1.getTime();
        if (AccessToken.getCurrentAccessToken() != null && !currDate.after(currPushToDate)) {

            // Only the token is sent first. The personalized data follows only when the SDK has a
            // cached Profile, and then with email passed as "".
            FacebookInterface._staticInstance.nativeSetSimpleFBData(false, AccessToken.getCurrentAccessToken().getToken());

            // Permissions are joined with commas in the same way as in the login callback, for
            // example "public_profile,email".
            String perms = "";
            Boolean firstTime = true;
            if(AccessToken.getCurrentAccessToken() != null) {
                Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
                if (permissions != null)
                    for (String perm : permissions) {
                        if (firstTime == false) {
                            perms += ",";
                        }
                        perms += perm;
                        firstTime = false;
                    }
            }

            if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                _staticInstance.nativeSetPersonalizedFBData(false, 1, AccessToken.getCurrentAccessToken().getToken(),
                        Profile.getCurrentProfile().getFirstName(),
                        Profile.getCurrentProfile().getLastName(),
                        Profile.getCurrentProfile().getId(),
                        Profile.getCurrentProfile().getId(),
                        "",
                        perms);
            }
            // Clears the in-progress flag directly, because no login runs on this path and the
            // login callback will not clear it.
            gold._staticInstance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    FacebookInterface._staticInstance.nativeSetRequestInProgress(false);
                }
            }
            );

            return true;
        }else{
            // The login request and the stored day are handled off the calling thread. The day is
            // written as soon as the login is requested, whatever its outcome, which restarts the
            // expiry window.
            Thread nativeDataTask = new Thread(new Runnable(){
                @Override
                public void run() {
                    FacebookInterface._staticInstance.fBOpenSessionAndFetchData();
                    String reportDate = df.format(currDate);
                    Cocos2dxHelper.setStringForKey("mf:t:fbsession_last_open", reportDate);
                }
            });
            nativeDataTask.start();
        }

        return false;
    }

    /**
     * Logs out only when a token exists; the token change that follows reaches tokenUpdated
     * through the tracker.
     */
    public static void fbCloseActiveSession() {
        if(AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Sends an app request through the web "apprequests" dialog. Without a token it records a
     * failed send and starts a login; the request itself is not retried afterwards.
     * showFbNativeMfs chooses both the recipient parameter and the med tag on every stat.
     */
    public static void fbPostRequest(final String vid, final String message,  final String title,  final String toList, final String promoCode, final String snuid, final String requestFrom, final String filter, final String showFbNativeMfs) {
        final String med;
        if(showFbNativeMfs.equals("true")) {
            med = "fb_native_mfs";
        }
        else {
            med = "game_mfs";
        }
        if(AccessToken.getCurrentAccessToken() == null) {
            StatsHandler.statsCount("fb_request_send", 1, "fail", requestFrom,  toList, med, "");

            internalLoginWithReadPermission(LOGIN_PERMISSIONS, "fbPostRequest");
        } else {
            Bundle params = new Bundle();
            params.putString("message", message);
            params.putString("title", title);
            params.putString("frictionless", "1");
            // Example: in native mode with a non-empty filter, the filter is sent as filters and
            // sendList becomes ""; with an empty filter, toList goes out as suggestions; in other
            // modes toList goes out as "to".
            String sendList = toList;
            //If filter is available please ignore "to"
            if(showFbNativeMfs.equals("true")) {
                if(filter.equals("") == false) {
                    sendList = "";
                    params.putString("filters", filter);

                } else {
                    params.putString("suggestions", toList);
                }
            }
            else {
                params.putString("to", toList);
            }
            // vid, promoCode and snuid travel as the request's data string; onAppTargetedFromNotif
            // parses a data field of this shape and takes vid from it.
            JSONObject data = new JSONObject();
            try {
                data.put("vid", vid);
                data.put("promoCode", promoCode);
                data.put("snuid", snuid);

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            params.putString("data",data.toString());

            // The params are kept on the instance while the dialog is built later on the main
            // looper; the dialog takes this call's own params, so a second call cannot replace them.
            _staticInstance.dialogParams = params;
            final String sendUserList = sendList;
            // WebDialog is built and shown on the main looper, so the work is posted there
            // whatever thread called this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    _staticInstance.dialog = (new WebDialog.Builder(gold._staticInstance, "apprequests", params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    // Errors other than a cancellation are logged as well; both
                                    // kinds then record a failure and call
                                    // nativeOnViralRequestCancel, so native code handles them
                                    // alike.
                                    if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                                        StatsHandler.statsCount("fb_request_send", 1, "fail", requestFrom, sendUserList, med, "");

                                        Log.e("Facebook fbPostRequest", error.toString());
                                        gold._staticInstance.runOnGLThread(new Runnable() {
                                            public void run() {
                                                FacebookInterface._staticInstance.nativeOnViralRequestCancel(vid);
                                            }
                                        }
                                        );
                                    } else if (error != null && error instanceof FacebookOperationCanceledException) {
                                        StatsHandler.statsCount("fb_request_send", 1, "fail", requestFrom, sendUserList, med, "");
                                        gold._staticInstance.runOnGLThread(new Runnable() {
                                            public void run() {
                                                FacebookInterface._staticInstance.nativeOnViralRequestCancel(vid);
                                            }
                                        }
                                        );
                                    } else if (error == null) {
                                        String requestId = "";
                                        int count = 0;
                                        // The "request" key is not a recipient, so leave it out of the count
                                        if(values.containsKey("request")){
                                            requestId = values.getString("request");
                                            if(requestId == null) {
                                                requestId = "";
                                            }
                                            // Example: a result holding request plus two keys that
                                            // start with "to", with ids a and b, gives count 2
                                            // here and newToList "a,b" below, joined in key-set
                                            // order.
                                            count = values.keySet().size() - 1;
                                        }

                                        StatsHandler.statsCount("fb_request_send", count, "success", requestFrom,  sendUserList, med, requestId);

                                        // Collect the recipient ids from the "to" keys
                                        String newToList = "";
                                        Boolean firstTime = true;
                                        if(values != null)
                                            for(String key : values.keySet()) {
                                                // indexOf returning 0 means the key starts with
                                                // "to", so every key with that prefix is treated as
                                                // a recipient id.
                                                if(key.indexOf("to") == 0) {
                                                    if(firstTime == false) {
                                                        newToList += ",";
                                                    }
                                                    newToList += values.get(key).toString();
                                                    firstTime = false;
                                                }
                                            }
                                        final String successList = newToList;
                                        gold._staticInstance.runOnGLThread(new Runnable() {
                                            public void run() {
                                                FacebookInterface._staticInstance.nativeOnViralRequestSuccess(vid, successList);
                                            }
                                        }
                                        );
                                        // A second success stat follows the one above: this one
                                        // has count 1 and the collected ids, and its med tag is
                                        // empty.
                                        StatsHandler.statsCount("fb_request_send", 1, "success", requestFrom,  newToList, "", "");
                                    }
                                    // Runs after every outcome, so the next dialog starts with
                                    // these fields empty.
                                    _staticInstance.dialog = null;
                                    _staticInstance.dialogAction = null;
                                    _staticInstance.dialogParams = null;
                                }
                            }).build();
                    // The fullscreen flag is set on the window before show, so the dialog opens
                    // without the status bar.
                    Window dialog_window = _staticInstance.dialog.getWindow();
                    dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    _staticInstance.dialogAction = "apprequests";
                    _staticInstance.dialog.show();
                    // Only the params are cleared here; dialog and dialogAction stay set until the
                    // completion listener runs.
                    _staticInstance.dialogParams = null;
                }
            });
        }
    }

    /**
     * Asks for publish_actions only when a token exists and lacks that permission; without a token
     * nothing happens.
     */
    public static void requestPublishAction() {
        if(AccessToken.getCurrentAccessToken() != null)
        {
            if(!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"))
            {
                try
                {
                    LoginManager.getInstance().logInWithPublishPermissions(gold._staticInstance, Arrays.asList("publish_actions"));
                } catch (FacebookSdkNotInitializedException ex) {
                    // The SDK-not-initialized failure is recorded as a debug stat tagged with the
                    // stored pid, and no login starts.
                    String pid = Cocos2dxHelper.getStringForKey("mf:t:user_configuration_pid", "");
                    StatsHandler.statsCount("debug", 1, pid, "FacebookSdkNotInitializedException", "", "", "");
                    Log.e("FacebookException", ex.toString());
                }
            }
        }
    }

    /**
     * The flag is raised before the login; only the login callback that grants user_friends lowers
     * it again.
     */
    public static void accessFriendList() {
        friendListAccessReqInProgress = true;
        internalLoginWithReadPermission(Arrays.asList("user_friends"), "accessFriendList");
    }

    /**
     * Every read-permission login in this class goes through here. source only labels the debug
     * stat written when the SDK is not initialized; in that case no login starts and the callback
     * in onCreate does not fire.
     */
    public static void internalLoginWithReadPermission(final List<String> permList, final String source) {
		try {
            LoginManager.getInstance().logInWithReadPermissions(gold._staticInstance, permList);
        } catch (FacebookSdkNotInitializedException ex) {
            String pid = Cocos2dxHelper.getStringForKey("mf:t:user_configuration_pid", "");
            StatsHandler.statsCount("debug", 1, pid, "FacebookSdkNotInitializedException", source, "", "");
            Log.e("FacebookException", ex.toString());
        }
	}

    /**
     * Posts a link through the native ShareDialog when it can show link content, otherwise through
     * the web "feed" dialog. Without a token it only starts a login.
     */
    public static void fbPostFeed(String vid, String message,  String title,  String cta, String imgURL, String linkURL) {
        if(AccessToken.getCurrentAccessToken() == null) {
            internalLoginWithReadPermission(LOGIN_PERMISSIONS, "fbPostFeed");
        } else {
            // vid is appended as a query parameter; for example, linkURL L and vid 42 give
            // L?vid=42.
            String combinedLinkURL = linkURL + "?vid=" + vid;
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentDescription(message)
                        .setContentUrl(Uri.parse(combinedLinkURL))
                        .setContentTitle(title)
                        .setImageUrl(Uri.parse(imgURL))
                        .build();

                // Reuses the ShareDialog built in onCreate, so onCreate must have run before this.
                _staticInstance.shareDialog.show(linkContent);
            } else {
                Bundle params = new Bundle();
                params.putString("link", combinedLinkURL);
                params.putString("name", title);
                params.putString("caption", cta);
                params.putString("description", message);
                params.putString("picture", imgURL);

                _staticInstance.dialogParams = params;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _staticInstance.dialog = (new WebDialog.Builder(gold._staticInstance, "feed", params))
                                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                    @Override
                                    public void onComplete(Bundle values, FacebookException error) {
                                        // This completion only logs errors that are not
                                        // cancellations; the feed path records no stats.
                                        if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                                            Log.e("Facebook fbPostFeed", error.toString());
                                        }
                                        _staticInstance.dialog = null;
                                        _staticInstance.dialogAction = null;
                                        _staticInstance.dialogParams = null;
                                    }
                                }).build();
                        Window dialog_window = _staticInstance.dialog.getWindow();
                        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        _staticInstance.dialogAction = "feed";

                        _staticInstance.dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Uses the same two paths as fbPostFeed, without vid, and without an image on the native path;
     * on the web path the outcome is recorded as a stat tagged with from.
     */
    public static void fbShareLink(final String linkURL,  final String title,  final String cta,  final String description, final String imgURL, final String from) {
        if(AccessToken.getCurrentAccessToken() == null) {
            internalLoginWithReadPermission(LOGIN_PERMISSIONS, "fbShareLink");
        } else {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentDescription(description)
                        .setContentUrl(Uri.parse(linkURL))
                        .setContentTitle(title)
                        .build();

                _staticInstance.shareDialog.show(linkContent);
            } else {
                Bundle params = new Bundle();
                params.putString("link", linkURL);
                params.putString("name", title);
                params.putString("caption", cta);
                params.putString("description", description);
                params.putString("picture", "");

                _staticInstance.dialogParams = params;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            _staticInstance.dialog = (new WebDialog.Builder(gold._staticInstance, "feed", params))
                                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                        @Override
                                        public void onComplete(Bundle values, FacebookException error) {
                                            if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                                                StatsHandler.statsCount("fb_post_share", 1, "fail", from, "", "", "");
                                                Log.e("Facebook fbShareLink", error.toString());
                                            } else if (error == null && values.isEmpty()) {
                                                StatsHandler.statsCount("fb_post_share", 1, "fail", from, "", "", "");
                                            } else if (error == null) {
                                                StatsHandler.statsCount("fb_post_share", 1, "success", from, "", "", "");
                                            }
                                            _staticInstance.dialog = null;
                                            _staticInstance.dialogAction = null;
                                            _staticInstance.dialogParams = null;
                                        }
                                    }).build();
                            _staticInstance.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            _staticInstance.dialogAction = "appRequest";
                            _staticInstance.dialog.show();
                        } catch (FacebookException e) {
                            StatsHandler.statsCount("fb_post_share", 1, "fail", from, "", "", "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the invitable-friends request without running it, and returns null in two cases. With
     * a token that lacks user_friends, native code is told the list is updated and nothing is
     * loaded; with no token, a login is started. fbGetFriends executes a non-null result.
     */
    public static GraphRequest fbGetInvitableFriends() {
        GraphRequest invitableFriendsRequest = null;
        if(AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")){
            gold._staticInstance.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    FacebookInterface._staticInstance.nativeSetInvitableFriendListUpdated(true);
                }
            }
            );
        } else if(AccessToken.getCurrentAccessToken() == null) {
            internalLoginWithReadPermission(LOGIN_PERMISSIONS, "fbGetInvitableFriends");
        } else {
            invitableFriendsRequest = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/invitable_friends",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError error =  response.getError();
                            if (error != null) {
                                Log.e("Facebook", "fbGetInvitableFriends error: " + error.toString());
                                gold._staticInstance.runOnGLThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        FacebookInterface._staticInstance.nativeSetInvitableFriendListUpdated(false);
                                    }
                                }
                                );
                            } else if (AccessToken.getCurrentAccessToken() == null) {
                            } else {
                                if (response != null) {
                                    JSONObject graphObject = response.getJSONObject ();

                                    // The file is overwritten (append false) before the
                                    // notification below is posted, so the updated-true signal
                                    // follows the write even when the write failed.
                                    FileWriter file = null;
                                    try {
                                        file = new FileWriter(gold._staticInstance.getApplicationContext().getFilesDir().getPath() + "/" + "invitefriendsclient.json", false);
                                        file.write(graphObject.toString());
                                        file.flush();
                                        file.close();
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    gold._staticInstance.runOnGLThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            FacebookInterface._staticInstance.nativeSetInvitableFriendListUpdated(true);
                                        }
                                    }
                                    );
                                }
                            }
                        }
                    });
            Bundle invitableParams = new Bundle();
            // Asks for up to 5000 entries with 150x150 pictures in a single request.
            invitableParams.putString("fields", "id,name,picture.width(150).height(150)");
            invitableParams.putString("limit", "5000");
            invitableFriendsRequest.setParameters(invitableParams);
            invitableFriendsRequest.setVersion(FACEBOOK_GRAPH_API_VERSION);
        }
        return invitableFriendsRequest;
    }

    /**
     * Same three cases as fbGetInvitableFriends, for friends who use the app, writing
     * newfriendsclient.json; on error it only logs, and native code is not notified.
     */
    public static GraphRequest getAppFriends() {
        GraphRequest friendsRequest = null;
        if(AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")){
            gold._staticInstance.runOnGLThread(new Runnable()
                    {
                        public void run()
                        {
                            FacebookInterface._staticInstance.nativeSetFriendListUpdated(true);
                        }
                    }
                    );
        }else if(AccessToken.getCurrentAccessToken() == null) {
            internalLoginWithReadPermission(LOGIN_PERMISSIONS, "getAppFriends");
        } else {
            friendsRequest = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray users, GraphResponse response) {
                            FacebookRequestError error =  response.getError();
                            if (error != null) {
                                Log.e("Facebook fbGetFriends", error.toString());
                            } else {
                                if (response != null) {
                                    JSONObject graphObject = response.getJSONObject ();

                                    FileWriter file = null;
                                    try {
                                        file = new FileWriter(gold._staticInstance.getApplicationContext().getFilesDir().getPath() + "/" + "newfriendsclient.json", false);
                                        file.write(graphObject.toString());
                                        file.flush();
                                        file.close();
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    gold._staticInstance.runOnGLThread(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    FacebookInterface._staticInstance.nativeSetFriendListUpdated(true);
                                                }
                                            }
                                    );
                                }

                            }
                        }
                    });
            Bundle params = new Bundle();
            params.putString("fields", "id,name,first_name,last_name,picture.width(150).height(150)");
            // Asks for up to 2000 friends with names and 150x150 pictures in a single request.
            params.putString("limit", "2000");
            friendsRequest.setParameters(params);
            friendsRequest.setVersion(FACEBOOK_GRAPH_API_VERSION);
        }
        return friendsRequest;
    }

    /**
     * Runs on the UI thread and batches up to two requests. Without a token, both getters start a
     * login and return null, so nothing is executed; without user_friends, both only notify native
     * code.
     */
    public static void fbGetFriends() {
        gold._staticInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GraphRequestBatch requestBatch = new GraphRequestBatch();
                GraphRequest req;
                Boolean queued = false;

                req = getAppFriends();
                if(req != null) {
                    requestBatch.add(req);
                    queued = true;
                }

                req = fbGetInvitableFriends();
                if(req != null) {
                    requestBatch.add(req);
                    queued = true;
                }

                if(queued) {
                    requestBatch.executeAsync();
                }
            }
        });
    }

    /**
     * With a token, asks again for email and user_friends when either is missing, but only when
     * canShowLoginReminder allows it; gold.checkLoginReminder is set before the login starts.
     */
    public static void checkFbLogInReminder() {
        if(AccessToken.getCurrentAccessToken() != null) {
            final List<String> otherPermissions = new ArrayList<String>();

            if (!AccessToken.getCurrentAccessToken().getPermissions().contains("email")) {
                otherPermissions.add("email");
            }
            if(!AccessToken.getCurrentAccessToken().getPermissions().contains("user_birthday")) {
            }
            if(!AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
                otherPermissions.add("user_friends");
            }
            if(otherPermissions.size() > 0) {
                if(canShowLoginReminder() == true) {
                    gold.checkLoginReminder = true;
                    internalLoginWithReadPermission(otherPermissions, "checkFbLogInReminder");
                }
            }
        }
    }
    /**
     * first_reminder and next_reminder are read from the fb_login_permission JSON in BASE_CONFIG;
     * a bad or missing config returns false. The first reminder is due first_reminder days after
     * created_at_time, and later ones next_reminder days after the last one. A true result also
     * stores the current time, so each call that returns true records a reminder.
     */
    public static Boolean canShowLoginReminder(){
        JSONObject obj;
        int firstRem;
        int nextRem;
        try{
            obj = new JSONObject(gold.BASE_CONFIG.getString("fb_login_permission"));
            firstRem = obj.getInt("first_reminder");
            nextRem = obj.getInt("next_reminder");
        }
        catch (JSONException ex){
            ex.printStackTrace();
            return false;
        } catch (NullPointerException ex){
            return false;
        }
        // Current time in whole seconds, matching the stored reminder and creation times.
        int timeNow = (int)(System.currentTimeMillis() / 1000L);
        String pid = Cocos2dxHelper.getStringForKey("mf:t:user_configuration_pid", "");
        // Without a pid, both the last reminder time and the creation time read as 0, so the
        // method returns false.
        int lastShownTime = (pid != null && !pid.equals("")) ? Cocos2dxHelper.getIntegerForKey("mf:t:last_fb_login_reminder_time" + pid,0) : 0 ;
        if(lastShownTime > 0 ){
            // Example: with next_reminder 2, a reminder stored 3 days ago gives true and resets
            // the timestamp; one stored 1 day ago gives false.
            if(timeNow - lastShownTime>= (nextRem * Constants.DAY_SECONDS)){
                Cocos2dxHelper.setIntegerForKey("mf:t:last_fb_login_reminder_time" + pid, timeNow);
                return true;
            }
        }
        else
        {
            int createdAtTime = (pid != null && !pid.equals("")) ? Cocos2dxHelper.getIntegerForKey("mf:t:created_at_time" + pid, 0) : 0 ;

            if( createdAtTime != 0 ) {
                if(timeNow - createdAtTime >=(firstRem * Constants.DAY_SECONDS) ) {
                    Cocos2dxHelper.setIntegerForKey("mf:t:last_fb_login_reminder_time" + pid, timeNow);
                    return true;
                }
            }

        }
        return false;
    }
    /**
     * Returns "y" only when a token exists and has user_friends, otherwise "n".
     */
    public static String hasFbFriendListAccess(){
        return (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) ? "y" : "n";
    }

    /**
     * Handles ACTION_PICK intents that carry Messenger thread parameters. The metadata is split on
     * '#': field 0 tags the stat, field 1 is a room id and field 2 a server address; for example,
     * "x#r#s" gives room r and server s.
     */
    public void onResume() {
        Intent intent = gold._staticInstance.getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_PICK.equals(action)) {
            MessengerThreadParams mThreadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);
            // Without Messenger's thread params or metadata there is no thread to count or join.
            if (mThreadParams == null || mThreadParams.metadata == null) {
                return;
            }
            String metaData = mThreadParams.metadata;
            String mParam [] = null;
            String mRoomId = "";
            String mServerAddr = "";
            if(metaData != null) {
                mParam = metaData.split("#");
                if(mParam.length >= 2) {
                    mRoomId = mParam[1];
                }
                if(mParam.length >= 3) {
                    mServerAddr = mParam[2];
                }
            }
            String tParam [] = null;
            if(threadParams != null) {
                tParam = threadParams.metadata.split("#");
            }
            // app_open is counted for the first thread seen, or when field 0 differs from the
            // stored thread's; the same field 0 again is not counted twice.
            if(threadParams == null || (mThreadParams != null && !mParam[0].equals(tParam[0]))) {
                threadParams = mThreadParams;
                StatsHandler.statsCount("app_open", 1, "screencapture_fb_messenger", mParam[0], "", "", "");
            }

            // The invite action is dispatched only when both the room id and the server address
            // are present.
            if (mRoomId != "" && mServerAddr != "") {
                NotificationController.getInstance().pushNotifAction(NotificationController.NOTIF_SOURCE_MESSENGER, NotificationController.PUSH_NOTIF_INVITE, 0, 0, mRoomId, mServerAddr, "");
            }
        }
    }

    /**
     * Looks up the request id from the opening URI through the Graph API, parses its data string
     * as JSON and passes the vid in it to processViral. Graph errors and JSON errors stop silently
     * without calling processViral.
     */
    public void onAppTargetedFromNotif(Uri target) {
        String graph_request_ids = target.getQueryParameter("request_ids");
        // request_ids may hold several ids; only the first one is looked up
        String graphRequestIDForSendingUser = graph_request_ids.split(",")[0];
        GraphRequest fbGraphRequest;
        try{
            fbGraphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), graphRequestIDForSendingUser,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError error =  response.getError();
                            if (error == null) {
                                String data = "";
                                try {
                                    data = response.getJSONObject().getString("data");
                                    if(data != null && data != ""){
                                        JSONObject dataJson = new JSONObject(data);
                                        String vid = dataJson.get("vid").toString();

                                        processViral(vid);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // Uses the same Graph version as the request that wrote the data, so the lookup reads
            // back a data field of the shape fbPostRequest sent.
            fbGraphRequest.setVersion(FacebookInterface.FACEBOOK_GRAPH_API_VERSION);
            GraphRequest.executeBatchAsync(fbGraphRequest);
        }catch(NullPointerException ex) {
        }
    }

    /**
     * Forwards vid to native code on the GL thread.
     */
    public void processViral(final String vid) {
        gold._staticInstance.runOnGLThread(new Runnable()
        {
            public void run()
            {

                FacebookInterface.this.nativeProcessViral(vid);
            }
        }
        );
    }

    /**
     * These are implemented in native code; this class only calls them, many of them inside
     * runOnGLThread so they run on the game's GL thread.
     */
    private native void nativeSetSimpleFBData(boolean fromConfig, String access_token);
    private native void nativeSetPersonalizedFBData(boolean fromConfig, int source, String access_token, String firstname, String lastname, String shortnameid, String longnameid, String email, String perms);
    private native void nativeLoginError(String error);
    private native void nativeAccessFriendList();
    private native void nativeSetRequestInProgress(boolean is_progress);
    private native void nativeSetFriendListUpdated(boolean is_updated);
    private native void nativeSetInvitableFriendListUpdated(boolean is_updated);
    private native void nativeProcessViral(String vid);
    private native void nativeOnViralRequestCancel(String vid);
    private native void nativeOnViralRequestSuccess(String vid, String to);
}
