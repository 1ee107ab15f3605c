/*
 * Schedules the daily-bonus broadcast intent with AlarmManager, either once at a computed
 * wall-clock time or repeating from that time. One-shot alarms get a request code per day offset,
 * so alarms for different offsets coexist. A repeating alarm always uses one fixed code, so each
 * new repeating schedule replaces the last.
 */
package com.prilefen.board_game.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class DailyBonusScheduler {
	private static final int DAILYBONUS_ALARM_REQ_ID = 5674;
	private static final int DAILYBONUS_ALARM_INDEFINITE_ID = 5673;

	public static void scheduleDailyBonusAfterDays(Context ctx, Intent dailyBonusIntent, AlarmManager alarmManager,
												   long seconds_from_now, int days, boolean showForever, int interval_milliseconds) {
		// Offset is seconds plus whole days: seconds_from_now 3600 and days 2 give now + 3,600,000
		// + 172,800,000 = now + 176,400,000 ms.
		long milliseconds_from_now = Calendar.getInstance().getTimeInMillis()
				+ (1000 * seconds_from_now) + ((1000L * Constants.DAY_SECONDS * days));

		int requestCode = DAILYBONUS_ALARM_REQ_ID + days;
        // The intent must carry extras, since getExtras() is dereferenced here before any alarm is
        // set.
        Log.d("Varun", "Varun scheduled notif -- " + days + " -- " + milliseconds_from_now + " -- " + dailyBonusIntent.getExtras().getString("title"));
		if(!showForever) {
			// Cancelling and then setting with FLAG_UPDATE_CURRENT replaces an earlier alarm for
			// the same day offset and refreshes its extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestCode, dailyBonusIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent);
			alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds_from_now, pendingIntent);
		} else {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, DAILYBONUS_ALARM_INDEFINITE_ID, dailyBonusIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, milliseconds_from_now, interval_milliseconds, pendingIntent);
		}
	}
}
