// Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient: connect() answers
// on the main looper, connected when Play services is installed and the device has a Google
// account (the first one is the signed-in player), else a failed ConnectionResult.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClientStub";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls onConnectionSuspended, whereas Play services calls it when its
         * service connection drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<String> apis = new ArrayList<String>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
            callbacks.add(cb);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api.getName());
            return this;
        }

        /**
         * Builds even when addApi was never called, unlike the Play services builder, which throws
         * IllegalArgumentException when no API was added.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connecting = false;
    private String accountName = null;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
        // The added APIs are only logged here; whether connect() succeeds never depends on them.
        Log.d(TAG, "built with " + builder.apis);
    }

    public synchronized boolean isConnected() {
        return accountName != null;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    /**
     * Does nothing when already connected or connecting.
     */
    public synchronized void connect() {
        if (connecting || accountName != null) {
            return;
        }
        connecting = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        ConnectionResult failure = null;
        synchronized (this) {
            if (!connecting) {
                return; // disconnected meanwhile
            }
            connecting = false;
            if (status != ConnectionResult.SUCCESS) {
                failure = new ConnectionResult(status);
            } else if (accounts.length == 0) {
                // The resolution lets the user add or pick a Google account.
                Intent pick = AccountManager.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, null, null, null, null);
                failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        PendingIntent.getActivity(context, 0, pick, PendingIntent.FLAG_IMMUTABLE));
            } else {
                accountName = accounts[0].name;
            }
        }
        if (failure != null) {
            Log.d(TAG, "connection failed: " + failure.getErrorCode());
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(failure);
            }
        } else {
            Log.d(TAG, "connected as " + accountName);
            for (ConnectionCallbacks cb : callbacks) {
                cb.onConnected(null);
            }
        }
    }

    public synchronized void disconnect() {
        connecting = false;
        accountName = null;
        Log.d(TAG, "disconnected");
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    /**
     * Stand-in only: the signed-in account's name, for the Games stand-in.
     */
    public synchronized String getConnectedAccountName() {
        if (accountName == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return accountName;
    }
}
