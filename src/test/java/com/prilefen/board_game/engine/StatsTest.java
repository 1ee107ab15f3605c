/*
 * Robolectric tests of how StatsHandler uploads counts to the stats server. setUp launches the app
 * and points stats_server_address at a fresh RecordingServer; tearDown closes that server.
 * statsCount batches rows and sends them as one POST after ten seconds of main-looper time.
 * statsCountBackground sends a GET that arrives without the looper being advanced. Each payload
 * starts with a pid and "gplay", followed by one "|"-separated row per count that ends in a
 * timestamp.
 */
package com.prilefen.board_game.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.RecordingServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    /**
     * The value stored under this key is the first field of every payload. When it is unset,
     * statsCountBackground uses its last argument in its place.
     */
    private static final String PID_KEY = "mf:t:user_configuration_pid";
    private RecordingServer server;

    @Before
    public void setUp() throws Exception {
        AppRunner.launch();
        server = new RecordingServer(0);
        gold.BASE_CONFIG.put("stats_server_address", server.url());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void statsCountSendsOneBatchedPostTenSecondsLater() throws Exception {
        Cocos2dxHelper.setStringForKey(PID_KEY, "p1");
        StatsHandler.statsCount("c1", 1, "k", "p", "c", "f", "g");
        StatsHandler.statsCount("c2", 2, "k2", "", "", "", "");
        // At 9999 ms nothing has been sent. One more millisecond reaches the ten-second delay, so
        // both counts leave in a single request.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertTrue(server.requests.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));

        String request = server.take();
        assertTrue(request, request.startsWith("POST /stats/s p="));
        String p = URLDecoder.decode(request.substring("POST /stats/s p=".length()), "UTF-8");
        // Decoded, the payload is "p1,gplay|c1,1,k,p,c,f,g,<ts>|c2,2,k2,,,,,<ts>". Empty arguments
        // stay as empty fields, so each row keeps seven fields plus the timestamp.
        assertTrue(p, p.matches("p1,gplay\\|c1,1,k,p,c,f,g,\\d+\\|c2,2,k2,,,,,\\d+"));

        // With no stats server set the batch goes to the fallback server; its sender ends normally.
        List<Throwable> died = new CopyOnWriteArrayList<>();
        // Exceptions that kill any thread are recorded for the final assertion. The earlier
        // handler is restored in finally so later tests are not affected.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            gold.BASE_CONFIG.put("stats_server_address", "");
            StatsHandler.statsCount("c3", 1, "", "", "", "", "");
            // Threads alive before the flush are snapshotted, so only new threads with the default
            // "Thread-N" name are joined, for up to 10 s each. Any failure in them is recorded
            // before the assertion.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10000));
            for (Thread sender : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(sender) && sender.getName().startsWith("Thread-")) {
                    sender.join(10000);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue(died.toString(), died.isEmpty());
    }

    @Test
    public void statsCountBackgroundSendsOneGetWithGenusAsPidWhenNoneStored() throws Exception {
        // No pid is stored yet, so the payload starts with g9, the last argument. The query is
        // URL-encoded, with %2C for "," and %7C for "|", and ends with nv=2.
        StatsHandler.statsCountBackground("push_notif", 1, "display", "t", "success", "f", "g9");
        String request = server.take();
        assertTrue(request, request.matches(
                "GET /stats/s\\?p=g9%2Cgplay%7Cpush_notif%2C1%2Cdisplay%2Ct%2Csuccess%2Cf%2Cg9%2C\\d+&nv=2"));

        // Once a pid is stored, it replaces that argument as the first field.
        Cocos2dxHelper.setStringForKey(PID_KEY, "p1");
        StatsHandler.statsCountBackground("push_notif", 1, "display", "t", "success", "f", "g9");
        request = server.take();
        assertTrue(request, request.startsWith("GET /stats/s?p=p1%2Cgplay%7Cpush_notif%2C"));
    }
}
