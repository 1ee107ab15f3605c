/*
 * Checks the broadcast receiver behind the ignore action of an invite. The receiver cancels invite
 * notifications, and when given both player ids it posts a social removal to the state server. A
 * RecordingServer listens on port 8080 to record that request.
 */
package com.prilefen.board_game.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.RecordingServer;
import com.prilefen.bead16.damru.Callbreak;
import com.prilefen.bead16.damru.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IgnoreInviteTest {
    private static final String ACTION = "com.teen.patti.gold.ACTION_IGNORE";

    @Test
    public void ignoreActionPostsRemovalToStateServerAndCancelsInviteNotifications() throws Exception {
        Callbreak app = AppRunner.launch().get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The receiver reads state_server_address from assets/baseConfig.json itself: 127.0.0.1:8080.
        try (RecordingServer server = new RecordingServer(8080)) {
            // Notifications 1 to 3 are posted. Ids 1 and 2 are expected to be the ones the
            // receiver cancels, while 3 stays.
            for (int id = 1; id <= 3; id++) {
                nm.notify(id, new Notification.Builder(app, "c").setSmallIcon(R.drawable.icon).build());
            }
            // setPackage makes the broadcast explicit to this app. This first broadcast carries no
            // player extras.
            app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName()));
            AppRunner.idle();
            assertNull(shadowOf(nm).getNotification(1));
            assertNull(shadowOf(nm).getNotification(2));
            assertNotNull(shadowOf(nm).getNotification(3));

            app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName())
                    .putExtra("param4", "p1").putExtra("param5", "p2"));
            AppRunner.idle();
            // param4 and param5 become pid and friend_pid, and action=5 is sent with them.
            assertEquals("POST /user/social pid=p1&friend_pid=p2&action=5", server.take());
            // A short wait shows that no second request follows, which also rules out a request
            // from the broadcast without extras.
            assertNull(server.requests.poll(300, TimeUnit.MILLISECONDS));
        }
    }
}
