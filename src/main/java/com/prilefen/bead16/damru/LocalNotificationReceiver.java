package com.prilefen.bead16.damru;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that CBNotificationController and DailyBonusScheduler set, and starts
 * LocalNotificationService with the alarm's extras.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, LocalNotificationService.class);
        // Copies every extra of the alarm, so the service sees the same keys the scheduler set.
        service.putExtras(intent);
        context.startService(service);
    }
}
