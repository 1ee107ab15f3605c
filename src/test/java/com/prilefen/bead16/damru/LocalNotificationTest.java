/*
 * Follows local notifications from scheduling to display: CBNotificationController queues an alarm
 * on the shadow AlarmManager, the test fires it, and fire() runs the LocalNotificationService that
 * the receiver started. Setup launches the app and points stats at a RecordingServer from
 * PushMessageTest.statsServer, which is closed after each test. The assertions read the alarm's
 * type, trigger time, interval and PendingIntent, the posted notification and its JSON tap data,
 * and the stats requests the server recorded. Whether the app is paused before the alarm fires
 * decides whether anything is shown.
 */
package com.prilefen.bead16.damru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;


@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Application context;
    private ActivityController<Callbreak> app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    /**
     * Gets the stats requests; stop() closes it so each test starts a fresh server.
     */
    private RecordingServer server;

    @Before
    public void launch() throws Exception {
        app = AppRunner.launch();
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The helper also puts this server's URL into gold.BASE_CONFIG as stats_server_address.
        server = PushMessageTest.statsServer();
    }

    @After
    public void stop() {
        server.close();
    }

    /** Fires the alarm as the system does and runs the service the receiver starts. */
    private void fire(ScheduledAlarm alarm) {
        // fireAlarm only delivers the broadcast; the receiver's startService call is recorded but
        // not run by Robolectric, so the service is built below from that recorded intent.
        alarms.fireAlarm(alarm);
        AppRunner.idle();
        Intent started = shadowOf(context).getNextStartedService();
        // Checks the started service's class before running it, so a wrong target fails here and
        // not in a later assertion.
        assertEquals(LocalNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void alarmPostsLocalNotificationInBackground() throws Exception {
        // Taken before queueing; trigger times are then checked to within 5 s of now plus the
        // delay in milliseconds.
        long now = System.currentTimeMillis();
        // The delay is in seconds: 60 gives a trigger about 60000 ms after now.
        CBNotificationController.queueLocalNotif(1, "Bonus", "Collect", 60);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
        // The alarm's PendingIntent wraps a broadcast to LocalNotificationReceiver that carries
        // the action text.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotificationReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("Collect", broadcast.getStringExtra("action"));

        // Paused so the service sees the app in the background and posts; the next test fires in
        // the foreground and nothing is shown.
        app.pause();
        fire(alarm);
        Notification n = notifications.getNotification(0);
        assertNotNull(n);
        assertEquals("Bonus", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Collect", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap data is a JSON string held in the intent's data field, with notifType and the
        // queued type.
        JSONObject data = new JSONObject(shadowOf(n.contentIntent).getSavedIntent().getDataString());
        assertEquals("local", data.getString("notifType"));
        assertEquals(1, data.getInt("type"));

        for (int type : new int[] {1, 2}) { // 30 days ahead: more milliseconds than an int holds
            CBNotificationController.queueLocalNotif(type, "We miss you", "Play", 2592000);
            // 2592000 × 1000 = 2592000000 ms, above Integer.MAX_VALUE (2147483647); an int product
            // would wrap and miss this 5 s window.
            assertTrue(Math.abs(alarms.getNextScheduledAlarm().triggerAtTime - now - 2592000000L) < 5000);
        }
    }

    @Test
    public void dailyTypeRepeatsReplacesAndSendsStatsButNotInForeground() throws Exception {
        CBNotificationController.queueLocalNotif(1, "Bonus", "Collect", 60);
        CBNotificationController.queueLocalNotif(2, "Daily", "Spin", 60);
        // Queuing type 2 after type 1 leaves a single alarm, so the second queue call replaces the
        // first.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm left repeats once a day.
        assertEquals(DateUtils.DAY_IN_MILLIS, alarm.interval);

        // No pause since launch, so the alarm fires with the app in the foreground.
        fire(alarm);
        // Nothing is shown in the foreground, yet the display stat below is still sent.
        assertNull(notifications.getNotification(0));
        // await matches URL-decoded text, so the pipes and commas can be written as they appear.
        assertNotNull(server.await("|local_notif,1,display,daily_bonus_notif,success,local,"));
    }

    @Test
    public void dailyBonusAlarmsUseTheirSlots() throws Exception {
        long now = System.currentTimeMillis();
        // With false and 0 the alarm fires once (interval 0); the expected trigger is now + 30000
        // ms + 2 days.
        CBNotificationController.queueDailyBonusLocalNotif(2, 30, 2, "T", "A", 4, false, 0);
        ScheduledAlarm once = alarms.getNextScheduledAlarm();
        assertEquals(0, once.interval);
        assertTrue(Math.abs(once.triggerAtTime - now - 30000 - 2 * DateUtils.DAY_IN_MILLIS) < 5000);
        // The one-shot call (5676) and the repeating call (5673) use different request codes, so
        // their PendingIntents are distinct and one does not overwrite the other.
        assertEquals(5676, shadowOf(once.operation).getRequestCode());
        // The 4 passed in travels as the optionNumber extra.
        assertEquals(4, shadowOf(once.operation).getSavedIntent().getIntExtra("optionNumber", 0));

        CBNotificationController.queueDailyBonusLocalNotif(2, 30, 2, "T", "A", 4, true, 3600000);
        ScheduledAlarm repeating = alarms.getNextScheduledAlarm();
        // With true, the 3600000 ms passed in (one hour) becomes the repeat interval.
        assertEquals(3600000, repeating.interval);
        assertEquals(5673, shadowOf(repeating.operation).getRequestCode());
    }
}
