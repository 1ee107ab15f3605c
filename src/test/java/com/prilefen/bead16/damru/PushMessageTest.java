/*
 * Checks what FirebaseMessenger does with a push depending on app state: in the background it
 * posts a notification that opens Callbreak, records the notification id in prefs and sends stats;
 * in the foreground it calls native directly, or drops the push while gold.is_payment_in_progress
 * is set. deliver() builds the push from key/value pairs as the service's start-intent extras and
 * runs the service. Each test launches the app and a stats RecordingServer, and
 * LocalNotificationTest reuses statsServer. A token test covers ACTION_NEW_TOKEN and checks that a
 * later launch does not send the token again.
 */
package com.prilefen.bead16.damru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.prilefen.board_game.engine.gold;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;


@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private ActivityController<Callbreak> app;
    private RecordingServer server;

    @Before
    public void launch() throws Exception {
        // The flag is static, so it is reset before launch in case an earlier test left it true.
        gold.is_payment_in_progress = false;
        app = AppRunner.launch();
        server = statsServer();
        ShadowLog.clear();
    }

    /** A server on 127.0.0.1 that the app sends its stats to. */
    static RecordingServer statsServer() throws Exception {
        // Port 0 lets the OS choose a free port; url() reports the real one.
        RecordingServer server = new RecordingServer(0);
        gold.BASE_CONFIG.put("stats_server_address", server.url());
        return server;
    }

    @After
    public void stop() {
        // Reset again so the true set in foregroundInviteReachesNativeUnlessPaying does not carry
        // into other tests.
        gold.is_payment_in_progress = false;
        server.close();
    }

    /** Delivers a push as the messaging service receives it: the data are the start intent's extras. */
    static void deliver(String... data) {
        Bundle extras = new Bundle();
        extras.putString("from", "sender");
        // data is read as pairs, key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            extras.putString(data[i], data[i + 1]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirebaseMessenger.class).putExtras(extras);
        Robolectric.buildService(FirebaseMessenger.class, intent).create().startCommand(0, 1);
        // Run so that work the service queued finishes before the assertions.
        AppRunner.idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String notifIds() {
        // The app keeps the ids of posted notifications here, comma-joined; the default is
        // returned when nothing is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .getString("mf:cr:notif_ids", "");
    }

    /**
     * param3 contains | characters; the display stat expected below shows them passed through
     * unchanged.
     */
    private static final String[] INVITE = {"type", "2", "title", "Hi", "body", "Join",
            "param1", "room", "param2", "server", "param3", "a|invite|b"};

    @Test
    public void backgroundPushPostsNotificationOpeningTheApp() throws Exception {
        app.pause();
        deliver(INVITE);

        // This type-2 push is posted under id 102.
        Notification n = notifications().getNotification(102);
        assertNotNull(n);
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Join", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Callbreak.class.getName(), open.getComponent().getClassName());
        JSONObject data = new JSONObject(open.getDataString());
        assertEquals("push", data.getString("notifType"));
        assertEquals("room", data.getString("param1"));
        assertEquals("102", notifIds());
        // One display yields two stats requests, each carrying the params.
        assertNotNull(server.await("|push_notif,1,display,invite,success,room,server,"));
        assertNotNull(server.await("|push_notif_display,1,invite,success,room,server,a|invite|b,"));
    }

    @Test
    public void backgroundPushIdsStylesAndEmptyPush() throws Exception {
        app.pause();
        deliver(INVITE);
        // pic_url points at a path the server has no file for, so it answers 404; the
        // BigPictureStyle is kept, with no picture.
        deliver("type", "5", "title", "Install", "pic_url", server.url() + "/none.png");
        deliver(INVITE);
        // The repeated type-2 push adds no second 102, and ids keep the order they were first
        // posted in.
        assertEquals("102,105", notifIds());
        Notification pic = notifications().getNotification(105);
        assertEquals(Notification.BigPictureStyle.class.getName(), pic.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNull(pic.extras.get(Notification.EXTRA_PICTURE));

        // expandable set to true with a body gives a BigTextStyle notification, under 107.
        deliver("type", "7", "body", "Long text", "expandable", "true");
        assertEquals(Notification.BigTextStyle.class.getName(),
                notifications().getNotification(107).extras.getString(Notification.EXTRA_TEMPLATE));

        deliver("type", "8", "param1", "x");
        // A type-8 push with only param1 posts nothing; the count of 3 is 102, 105 and 107.
        assertNull(notifications().getNotification(108));
        assertEquals(3, notifications().size());
    }

    @Test
    public void foregroundInviteReachesNativeUnlessPaying() throws Exception {
        // Not paused, so the invite goes straight to native and nothing is posted.
        deliver(INVITE);
        assertEquals("nativeShowInvite(room, server, a|invite|b)", AppRunner.awaitEngine("nativeShowInvite("));
        assertEquals(0, notifications().size());

        // Clearing ShadowLog also empties the engine log, so the isEmpty check below covers only
        // the second delivery.
        ShadowLog.clear();
        gold.is_payment_in_progress = true;
        deliver(INVITE);
        // While a payment is in progress the push is dropped entirely: no engine line and no
        // notification.
        assertTrue(AppRunner.engine().isEmpty());
        assertEquals(0, notifications().size());
    }

    @Test
    public void foregroundPaytmStatusReachesNative() throws Exception {
        // param1, param2 and param3 become the three arguments of the update, in order.
        deliver("type", "26", "title", "Paytm", "param1", "+919812345678", "param2", "1", "param3", "verified");
        assertEquals("nativePaytmVerificationUpdate(+919812345678, 1, verified)",
                AppRunner.awaitEngine("nativePaytmVerificationUpdate("));
        assertEquals(0, notifications().size());
    }

    @Test
    public void refreshedTokenReachesNativeAndANewActivityHandsOnNoOlderOne() throws Exception {
        // A bounded wait of up to 200 rounds of 20 ms (about 4 s) until a registration id is
        // stored, so the launch's own token sync has finished before the refresh.
        for (int i = 0; i < 200 && CBNotificationController.getInstance().getRegistrationId(app.get()).isEmpty(); i++) {
            AppRunner.idle(); // the launch's token fetch completes
            Thread.sleep(20);
        }
        // A start intent with ACTION_NEW_TOKEN and a token extra is how the refresh is delivered
        // to the service here.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-refresh-7Qa91");
        Robolectric.buildService(FirebaseMessenger.class, intent).create().startCommand(0, 1);
        assertEquals("nativeSyncDeviceToken(fcm-refresh-7Qa91)", AppRunner.awaitEngine("nativeSyncDeviceToken("));

        app.pause().stop().destroy();
        // The new activity must send no sync line at all, neither the refreshed token nor the
        // older one.
        app = AppRunner.launch();
        assertFalse(AppRunner.engine().toString().contains("nativeSyncDeviceToken("));
    }
}
