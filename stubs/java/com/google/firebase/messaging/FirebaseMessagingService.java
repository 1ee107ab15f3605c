// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService: a
// started service that turns the delivered intent into onNewToken (action NEW_TOKEN, extra
// "token") or into a RemoteMessage built from the intent's extras for onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else {
                Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                RemoteMessage message = new RemoteMessage(extras);
                Log.d("FirebaseMessagingStub", "message from " + message.getFrom() + ": " + message.getData());
                onMessageReceived(message);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
