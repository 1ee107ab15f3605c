/*
 * Runs DownloadService against a local RecordingServer. It checks that the listed zip files are
 * fetched, saved and unpacked into the target folder, and that a cancel request or a marker file
 * stops the work. Before each test the app is launched, a server is started on a free port and an
 * empty dl folder is made under the files dir; the server is closed after each test. Downloads run
 * as AsyncTasks on the serial executor. The tests wait for them by queuing a barrier behind them
 * and then idling the main looper so onPostExecute runs.
 */
package com.prilefen.board_game.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.RecordingServer;
import com.prilefen.bead16.damru.Callbreak;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private Callbreak app;
    private RecordingServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = AppRunner.launch().get();
        // Port 0 asks the system for a free port; url() then gives the chosen address.
        server = new RecordingServer(0);
        dir = new File(app.getFilesDir(), "dl");
        // mkdirs returns false when the folder already exists, so this also asserts that each test
        // starts without a leftover folder.
        assertTrue(dir.mkdirs());
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Creates the service, pauses its worker looper, then delivers one start command. The extras
     * carry the target folder, the comma-separated URL list and the action, and every call passes
     * start id 1.
     */
    private ServiceController<DownloadService> start(String action, String path) {
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Holds IntentService's own worker, whose stopSelf(startId) would hide the code's own stopSelf().
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("IntentService[DownloadService]")) {
                shadowOf(looper).pause();
            }
        }
        return service.withIntent(new Intent(app, DownloadService.class).putExtra("urlpath", dir.getPath())
                .putExtra("path", path).putExtra("action", action)).startCommand(0, 1);
    }

    /** Waits for the AsyncTasks queued so far, then runs their onPostExecute. */
    private static void awaitTasks() throws Exception {
        // The serial executor runs tasks one at a time in order. Once this empty task finishes,
        // every task queued before it has finished too. The 10-second limit stops a hung download
        // from blocking the test for good.
        FutureTask<Void> barrier = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(barrier);
        barrier.get(10, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper and only runs when that looper is idled.
        AppRunner.idle();
    }

    /**
     * Arguments alternate between entry name and entry text. A name ending in a slash with empty
     * text makes a directory entry.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    @Test
    public void downloadSavesAndUnzipsEachAssetIntoItsFoldersSkippingEntriesOutsideTheFolder() throws Exception {
        // '../x' would resolve out of dl into the files dir itself, and the test expects nothing
        // to be written there. 'deep/c.txt' needs a subfolder that doesn't exist yet and must
        // still be written.
        server.files.put("/a.zip", zip("../x", "out", "a.txt", "A", "deep/c.txt", "C"));
        server.files.put("/b.zip", zip("sub/", "", "sub/b.txt", "B"));
        // The two URLs are separated by a comma and a space, so the service is expected to trim
        // each entry.
        DownloadService service = start("download", server.url() + "/a.zip, " + server.url() + "/b.zip").get();
        awaitTasks();

        assertEquals("A", read("a.txt"));
        assertEquals("B", read("sub/b.txt"));
        assertEquals("C", read("deep/c.txt"));
        // The downloaded archive itself stays in the folder beside its unpacked contents.
        assertTrue(new File(dir, "b.zip").isFile());
        assertFalse(new File(app.getFilesDir(), "x").exists());
        // Finishing the list makes the service call stopSelf(); this is why start() pauses the
        // worker, which would otherwise stop the service on its own.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void inFrontSkipsTheFetchAndCancelStopsTheService() throws Exception {
        server.files.put("/a.zip", zip("a.txt", "A"));
        // A marker file whose text is inFront makes the service skip the fetch entirely.
        Files.write(new File(dir, "checkFile.txt").toPath(), "inFront\n".getBytes("UTF-8"));
        DownloadService service = start("download", server.url() + "/a.zip").get();
        awaitTasks();
        assertTrue(server.requests.isEmpty());
        assertFalse(new File(dir, "a.txt").exists());
        // Skipping leaves the service running; only the cancel request below stops it.
        assertFalse(shadowOf(service).isStoppedBySelf());

        assertTrue(shadowOf(start("cancel", server.url() + "/a.zip").get()).isStoppedBySelf());
    }

    @Test
    public void cancelSkipsTheQueuedDownloadsUntilTheNextRequest() throws Exception {
        server.files.put("/after.zip", zip("after.txt", "B"));
        CountDownLatch inFlight = new CountDownLatch(1); // holds the task queue as slow.zip's download would
        // Queued before the service starts, so the download task queued next waits behind this
        // blocker on the serial executor.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                inFlight.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        start("download", server.url() + "/after.zip");
        // The cancel arrives while the download is still queued. Once the blocker is released,
        // that download is expected to make no request and write no file.
        start("cancel", "");
        inFlight.countDown();
        awaitTasks();
        assertTrue(server.requests.isEmpty());
        assertFalse(new File(dir, "after.txt").exists());

        // A new download request after the cancel is carried out, so the skip lasts only until the
        // next request.
        start("download", server.url() + "/after.zip");
        awaitTasks();
        assertEquals("B", read("after.txt"));
    }
}
