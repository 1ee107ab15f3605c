/*
 * Keeps the one notification controller, caches a push registration token that is fetched on a
 * background task, and schedules local notifications through AlarmManager. getRegistrationId
 * returns the cached token. While no token is cached it returns "", starting a fetch if none is
 * running. FetchTokenTask's onPostExecute later stores the token and hands it to native code on
 * the GL thread, so a later call returns it. Both queue methods build the same extras bundle for
 * LocalNotificationReceiver. queueLocalNotif sets the alarm itself, while the daily bonus variant
 * passes the intent to DailyBonusScheduler.
 */
package com.prilefen.bead16.damru;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.prilefen.board_game.engine.DailyBonusScheduler;
import com.prilefen.board_game.engine.NotificationController;
import com.prilefen.board_game.engine.StatsHandler;
import com.prilefen.board_game.engine.gold;

import java.util.Calendar;

class CBNotificationController extends NotificationController {

    public static int PAYTM_NUMBER_VERIFICATION_STATUS = 26;

    /**
     * Cached token, empty until a fetch returns a non-empty token.
     */
    private String appToken = "";
    /**
     * Set when a fetch starts and cleared in onPostExecute whether or not a token came back, so
     * only one FetchTokenTask runs at a time.
     */
    private boolean inProgress = false;

    private CBNotificationController() {
    }

    /**
     * Lazily fills the base class's shared _notificationInstance on the first call; later calls
     * return that same object.
     */
    public static CBNotificationController getInstance() {
        if (_notificationInstance == null) {
            _notificationInstance = new CBNotificationController();
        }

        return (CBNotificationController) _notificationInstance;
    }

    /**
     * The first call returns "" and starts the fetch, so callers must ask again later to obtain
     * the token.
     */
    @Override
    public String getRegistrationId(Context context) {
        String ret = "";
        if (appToken != "") {
            ret = appToken;
        } else if (inProgress) {
            ret = "";
        } else {
            inProgress = true;
            new FetchTokenTask().execute();
        }
        return ret;
    }

    public static void queueLocalNotif(int type, String title, String action, int seconds_from_now) {
        Log.e("notifdev", "queueLocalNotif Time remaining " + title);
        Intent myIntent = new Intent(Callbreak._staticInstance, LocalNotificationReceiver.class);
        AlarmManager alarmManager = (AlarmManager) Callbreak._staticInstance.getSystemService(Context.ALARM_SERVICE);

        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("title", title);
        b.putString("action", action);
        b.putString("notifType", "local");

        myIntent.putExtras(b);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The fixed request code 12321 with FLAG_UPDATE_CURRENT makes every call reuse one
        // PendingIntent, so the cancel below removes whatever this method scheduled before and
        // only the newest notification stays pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Callbreak._staticInstance, 12321, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);

        if (type == 2) { // Only type 2 notifications repeat daily
            // seconds_from_now * 1000L is long arithmetic, so times beyond about 24.8 days do not
            // overflow. For example, 86400 gives 86,400,000 ms, one day.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    Calendar.getInstance().getTimeInMillis() + (seconds_from_now * 1000L),
                    DateUtils.DAY_IN_MILLIS, pendingIntent);
        } else {
            // One-shot alarm that wakes the device; for example seconds_from_now 3600 fires one
            // hour after the current wall-clock time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() +
                    (seconds_from_now * 1000L), pendingIntent);
        }
    }

    /**
     * Unlike queueLocalNotif this cancels nothing and adds the optionNumber extra; the timing, the
     * repeat and the PendingIntent are left to DailyBonusScheduler.
     */
    public static void queueDailyBonusLocalNotif(int type, long time_remaining, int days,
                                                 String title, String action,
                                                 int optionNumber, boolean isRepeating,
                                                 int repeatIntervalMilliseconds) {

        Intent myIntent = new Intent(Callbreak._staticInstance, LocalNotificationReceiver.class);
        AlarmManager alarmManager = (AlarmManager) Callbreak._staticInstance.getSystemService(Context.ALARM_SERVICE);

        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("title", title);
        b.putString("action", action);
        b.putString("notifType", "local");
        b.putInt("optionNumber", optionNumber);

        myIntent.putExtras(b);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        DailyBonusScheduler.scheduleDailyBonusAfterDays(Callbreak._staticInstance, myIntent, alarmManager, time_remaining, days, isRepeating, repeatIntervalMilliseconds);
    }

    /**
     * Splits the stored comma-separated ids and needs an exact match: "a,b" with "b" gives true,
     * "ab" with "b" gives false, and an empty notificationId gives false because empty pieces are
     * skipped.
     */
    public static Boolean ifNotifIdAlreadyPresent(String oldNotificationsIds, String notificationId) {
        String[] arrOfStr = oldNotificationsIds.split(",");
        for (String str : arrOfStr) {
            if (!str.isEmpty() && str.equals(notificationId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs on the UI thread, so appToken
     * and inProgress are only written on the UI thread.
     */
    private class FetchTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String token = "";
            try {
                token = FirebaseInstanceId.getInstance().getToken();

                if (token == "") {
                    Log.i("notifdev", "Registration not found.");
                    return "";
                }
            } catch (IllegalStateException ise) {
                // An IllegalStateException from the token call is counted through StatsHandler and
                // ends the fetch with "".
                StatsHandler.statsCount("debug", 1, "getRegistrationId",
                        "illegal_exception", ise.getMessage(), "onCreate", "");
                Log.i("getRegistrationId", "IllegalStateException");
                return "";
            }
            Log.i("notifdev", "App token: " + token);
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            inProgress = false;

            // A null or empty result leaves appToken empty, so the next getRegistrationId call
            // starts a new fetch.
            if (token == null || token == "") {
                return;
            }

            appToken = token;
            // The token is passed to native code on the GL thread rather than the UI thread.
            gold._staticInstance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    gold.nativeSyncDeviceToken(token);

                }
            });
        }
    }

}
