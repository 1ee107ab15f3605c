package com.prilefen.bead16.damru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.prilefen.board_game.engine.gold;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InviteLinkAndNotificationTapTest {

    /**
     * Opens the same prefs file and mode the app stores its mf:t: keys in; a different name would
     * make every lookup below return null.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("callbreak://invite?" + query));
    }

    /** The tap intent of the notification the app posted under id. */
    private static Intent tapOf(int id) {
        // getNotification returns null for an id nothing was posted under, so calling this before
        // the service has run fails with a NullPointerException on contentIntent.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void privateRoomLinkStoresCodesAndTellsNative() throws Exception {
        // The link is the start intent: its r value is stored as referral_code, its prc value as
        // private_room_code, and native gets the room code.
        ActivityController<Callbreak> app = AppRunner.launch(link("r=REF42&prc=ROOM9"));

        assertEquals("nativeOnPrivateInvite(ROOM9)", AppRunner.awaitEngine("nativeOnPrivateInvite("));
        assertEquals("REF42", prefs().getString("mf:t:referral_code", null));
        assertEquals("ROOM9", prefs().getString("mf:t:private_room_code", null));

        app.pause().resume(); // no new intent: the link is not handed on again
        AppRunner.idle();
        // Still exactly one invite line after the resume, so the link was handled once.
        assertEquals("[nativeOnPrivateInvite(ROOM9)]", invites());
    }

    @Test
    public void roomCodeRules() {
        // With only p given, its value ABC1234 is used as the room code.
        AppRunner.launch(link("r=R1&p=ABC1234"));
        assertEquals("[nativeOnPrivateInvite(ABC1234)]", invites());

        // When both p and prc are present, prc wins.
        AppRunner.launch(link("r=R2&p=ABC1234&prc=ROOM9"));
        assertEquals("[nativeOnPrivateInvite(ROOM9)]", invites());

        // Clears prefs so that values stored by the R1 and R2 launches can't make the assertFalse
        // checks below fail.
        prefs().edit().clear().commit();
        // A four-character p such as AB12 is turned down: there is no invite line, and neither the
        // r value nor a room code is stored.
        AppRunner.launch(link("r=R3&p=AB12"));
        assertEquals("[]", invites());
        assertFalse(prefs().contains("mf:t:referral_code"));
        assertFalse(prefs().contains("mf:t:private_room_code"));
    }

    /**
     * Keeps the nativeOnPrivateInvite lines in order and prints them as a list, e.g.
     * [nativeOnPrivateInvite(ROOM9)], so no matches compares as [].
     */
    private static String invites() {
        return AppRunner.engine().stream().filter(l -> l.startsWith("nativeOnPrivateInvite("))
                .collect(Collectors.toList()).toString();
    }

    @Test
    public void pushNotificationTapStartsAppWithPushAction() throws Exception {
        // Background with no payment running is the state in which a push ends up as a posted
        // notification that can be tapped, not as a direct native call.
        gold.is_app_on_foreground = false;
        gold.is_payment_in_progress = false;
        Intent push = new Intent().putExtra("from", "fcm").putExtra("type", "2").putExtra("title", "Join")
                .putExtra("body", "A table waits").putExtra("param1", "room1").putExtra("param2", "srv")
                .putExtra("param3", "tbl");
        // Runs the service with the push extras as its start intent; this type-2 push is posted
        // under id 102, which tapOf reads next.
        Robolectric.buildService(FirebaseMessenger.class, push).create().startCommand(0, 1);

        // Cold start: the tap's saved intent becomes the launch intent.
        AppRunner.launch(tapOf(102));

        assertEquals("nativeOnPushNotifAction(1, 2, 0, 0, room1, srv, tbl)",
                AppRunner.awaitEngine("nativeOnPushNotifAction("));
        // A push tap must not also be reported as a local action.
        assertFalse(AppRunner.engine().toString().contains("nativeOnLocalNotifAction("));
    }

    @Test
    public void localNotificationTapResumesAppWithLocalAction() throws Exception {
        ActivityController<Callbreak> app = AppRunner.launch();
        // Pausing matters: a local alarm handled in the foreground posts nothing (see
        // LocalNotificationTest), and tapOf(0) needs the notification to exist.
        app.pause();
        Intent alarm = new Intent().putExtra("type", 2).putExtra("title", "Bonus").putExtra("action", "Collect")
                .putExtra("notifType", "local");
        Robolectric.buildService(LocalNotificationService.class, alarm).create().startCommand(0, 1);
        AppRunner.idle();
        // Posting alone must not fire either action; only the tap below may.
        assertFalse(AppRunner.engine().toString().contains("NotifAction("));

        // Warm start: the tap reaches the running activity through onNewIntent before it resumes.
        app.newIntent(tapOf(0)).resume();

        assertEquals("nativeOnLocalNotifAction(2)", AppRunner.awaitEngine("nativeOnLocalNotifAction("));
        assertFalse(AppRunner.engine().toString().contains("nativeOnPushNotifAction("));
        app.pause().resume();
        AppRunner.idle();
        // A later plain resume must not replay the tap, so the count stays at 1.
        assertEquals(1, AppRunner.engine().stream().filter(l -> l.startsWith("nativeOnLocalNotifAction(")).count());
    }
}
