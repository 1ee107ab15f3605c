/*
 * Stand-in for the Facebook Messenger SDK's MessengerUtils: sharing starts an ACTION_SEND intent
 * to the Messenger app (EXTRA_STREAM the uri, EXTRA_METADATA the metadata) for a result; an app
 * opened from Messenger gets an ACTION_PICK intent whose EXTRA_METADATA is read back.
 */
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

public class MessengerUtils {
    private static final String TAG = "FacebookStub";

    public static final String PACKAGE_NAME = "com.facebook.orca";
    public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";

    private MessengerUtils() {
    }

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.putExtra(EXTRA_METADATA, params.metaData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Without Messenger the SDK opens its Play Store page; here the share is only logged.
            Log.e(TAG, "Messenger is not installed", e);
        }
    }

    /** The thread params of an ACTION_PICK intent from Messenger; null for any other intent. */
    public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
        if (intent == null || !Intent.ACTION_PICK.equals(intent.getAction())) {
            return null;
        }
        return new MessengerThreadParams(intent.getStringExtra(EXTRA_METADATA));
    }
}
