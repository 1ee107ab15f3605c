/*
 * Stand-in for the Facebook SDK's WebDialog: instead of a web page, an AlertDialog showing the
 * dialog's action and text with Send and Cancel buttons.
 * Send on "apprequests" stores the request ("message", "data") in GraphStore under a new id and
 * answers {"request": id, "to[0]": ..., "to[1]": ...} with the recipients from the "to" param
 * (or, without it, the "suggestions" param: the user took all suggested friends); Send on "feed"
 * stores the post and answers {"post_id": userId_id}; other actions answer an empty Bundle.
 * Send without a valid access token answers a FacebookException. Cancel, Back or a touch outside
 * answer FacebookOperationCanceledException.
 */
package com.facebook.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog extends AlertDialog {
    private static final String TAG = "FacebookStub";

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Bundle params;
    private final OnCompleteListener listener;
    private boolean completed = false;

    private WebDialog(Context context, String action, Bundle params, OnCompleteListener listener) {
        super(context);
        this.action = action;
        this.params = params == null ? new Bundle() : new Bundle(params);
        this.listener = listener;

        String title = this.params.getString("title", this.params.getString("name", action));
        String text = this.params.getString("message", this.params.getString("description", ""));
        setTitle(title);
        setMessage(text);
        setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                send();
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    private void send() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            complete(null, new FacebookException("An active access token is needed for the " + action + " dialog"));
            return;
        }
        Bundle values = new Bundle();
        try {
            if ("apprequests".equals(action)) {
                JSONObject request = new JSONObject();
                request.put("message", params.getString("message", ""));
                request.put("data", params.getString("data", ""));
                request.put("from", new JSONObject().put("id", token.getUserId()));
                values.putString("request", GraphStore.addObject(request));
                String to = params.getString("to", params.getString("suggestions", ""));
                int i = 0;
                for (String recipient : to.split(",")) {
                    if (!recipient.trim().equals("")) {
                        values.putString("to[" + i + "]", recipient.trim());
                        i++;
                    }
                }
            } else if ("feed".equals(action)) {
                JSONObject post = new JSONObject();
                for (String key : params.keySet()) {
                    post.put(key, params.getString(key));
                }
                post.put("from", new JSONObject().put("id", token.getUserId()));
                values.putString("post_id", token.getUserId() + "_" + GraphStore.addObject(post));
            }
        } catch (JSONException e) {
            complete(null, new FacebookException(e.getMessage()));
            return;
        }
        complete(values, null);
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed) {
            return;
        }
        completed = true;
        Log.d(TAG, "dialog " + action + " -> " + (error != null ? error.toString() : values.toString()));
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    public static class Builder {
        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * This builder accepts any state and checks the token only when Send is pressed, while the
         * SDK's builder throws a FacebookException at construction when there is neither a current
         * access token nor a default application id.
         */
        public Builder(Context context, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, params, listener);
        }
    }
}
