/*
 * Service that is started with extras "title", "action", "type" and optionally "optionNumber",
 * posts one local notification that opens Callbreak, and then stops itself. Type 2 is logged
 * through StatsHandler as a daily-bonus display, tagged with the player id read from the engine
 * preference file. The notification is posted only on Jelly Bean or later, and only when Callbreak
 * has no live instance or is not in front.
 */
package com.prilefen.bead16.damru;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.prilefen.board_game.engine.StatsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService extends Service{

    /**
     * Looked up again on every start.
     */
    private NotificationManager mManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(final Intent intent, int startId) {
        Log.e("Inderpal","Time remaining onStart");

        Bundle b;
        String title,action;
        if(intent!=null) {
            b = intent.getExtras();
            title = b.getString("title");
            action = b.getString("action");

            super.onStart(intent, startId);

            mManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            Intent intent1 = new Intent(getApplicationContext(), Callbreak.class);
            JSONObject paramList = new JSONObject();
            try {
                paramList.put("notifType", "local");
                // getInt returns 0 when "type" is absent, so a missing type is passed on as 0.
                paramList.put("type",  b.getInt("type"));

                if(b.getInt("type") == 2)
                {
                    Log.d("Arjun", "Arjun received notif -- "+title);
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
                    // Empty string when no pid has been stored yet.
                    String pid = preferences.getString("mf:t:user_configuration_pid", "");

                    StatsHandler.statsCountBackground("local_notif", 1, "display", "daily_bonus_notif", "success", "local", pid);
                    // optionNumber is reported as the third stat field when given, and left empty
                    // otherwise.
                    if(b.containsKey("optionNumber"))
                    {
                        int optionNumber = b.getInt("optionNumber");
                        StatsHandler.statsCountBackground("local_notif_display", 1,  "daily_bonus_notif", "local",""+optionNumber, "", pid);
                    }
                    else
                        StatsHandler.statsCountBackground("local_notif_display", 1, "daily_bonus_notif", "local","", "", pid);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only notifType and type reach the activity, encoded as a JSON string in the data
            // URI.
            Uri data = Uri.parse(paramList.toString());
            intent1.setData(data);
            // SINGLE_TOP with CLEAR_TOP reuses a running Callbreak activity instead of stacking a
            // new one.
            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity( getApplicationContext(),0,intent1, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                // Not auto-cancelled, so tapping the notification leaves it in the tray.
                builder.setAutoCancel(false);
                builder.setContentTitle(title);
                builder.setContentText(action);
                builder.setSmallIcon(R.drawable.icon);
                builder.setContentIntent(pendingNotificationIntent);
                builder.setDefaults(Notification.DEFAULT_SOUND);

                notification = builder.build();
                if (Callbreak._staticInstance == null || (Callbreak._staticInstance!=null &&  !Callbreak.is_app_on_foreground)) {
                    // Fixed id 0, so each local notification replaces the previous one.
                    mManager.notify(0, notification);
                }
            }
        }
        // Stops the service only if no later start request has arrived since this startId.
        stopSelf(startId);
    }

    @Override
    public void onDestroy() {
        Log.e("LocalNotif","Alam Services Destroyed");
        super.onDestroy();
    }
}
