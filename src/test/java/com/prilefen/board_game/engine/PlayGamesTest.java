/*
 * Robolectric tests of Play Games sign-in, achievements and logout as the game engine sees them.
 * Each test launches the Callbreak activity through AppRunner, drives GameServicesHelper, and
 * checks two things: the engine calls read back with AppRunner.engine or awaitEngine, and the
 * achievement lines logged under the "GamesStub" tag. Play services count as present only after
 * installPlayServices has registered their package. With a Google account on the shadow
 * AccountManager, login succeeds without any activity result. Without one, a sign-in screen is
 * started and must be answered.
 */
package com.prilefen.board_game.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.Callbreak;
import com.prilefen.bead16.damru.RecordingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /**
     * Registers a package under the Play services name with Robolectric's package manager. Until a
     * test calls this, the code under test treats Play services as missing: login reports
     * ERROR_NO_RESOLUTION and isPlayServicesAvailable answers "".
     */
    private static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    /**
     * Consumes the next activity started for a result and checks that it is the achievements
     * screen with request code 1002. It returns that activity so the test can send a result back.
     * If nothing was started, started is null and the test fails with a NullPointerException.
     */
    private static IntentForResult achievementsScreen(Callbreak app) {
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Games.Achievements.ACTION_VIEW, started.intent.getAction());
        assertEquals(1002, started.requestCode);
        return started;
    }

    /**
     * Strips the generated player id from each GamesStub line so expectations stay fixed. For
     * example, "reveal a1 for g12 -> revealed=true ..." becomes "reveal a1: revealed=true ...".
     */
    private static List<String> achievements() {
        return ShadowLog.getLogsForTag("GamesStub").stream().map(i -> i.msg.replaceAll(" for g\\d+ ->", ":"))
                .collect(Collectors.toList());
    }

    @Test
    public void signedInPlayerAchievementsReconnectAndLogout() throws Exception {
        installPlayServices();
        // With a Google account present, gPlayLogin reaches nativeGPlayLoginSuccess without any
        // sign-in activity result.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("player@gmail.com", "com.google"));
        Callbreak app = AppRunner.launch().get();
        GameServicesHelper.gPlayLogin();
        // The matched engine call holds the player id as g followed by digits. It is kept to check
        // that signing in again gives the same player.
        String login = AppRunner.awaitEngine("nativeGPlayLoginSuccess(");
        assertTrue(login, login.matches("nativeGPlayLoginSuccess\\(g\\d+\\)"));
        // While connected, all four calls return true. The log below shows that a3 goes to 30
        // steps and is then set to 50, not added up to 80.
        assertTrue(GameServicesHelper.revealAchievement("a1") && GameServicesHelper.unlockAchievement("a2")
                && GameServicesHelper.incrementAchievementProgress("a3", 30) && GameServicesHelper.setAchievementProgress("a3", 50));
        // The log is read only after AppRunner.idle, so updates queued by the four calls are
        // included.
        AppRunner.idle();
        assertEquals(Arrays.asList("reveal a1: revealed=true unlocked=false steps=0",
                "unlock a2: revealed=true unlocked=true steps=0", "increment 30 a3: revealed=false unlocked=false steps=30",
                "setSteps 50 a3: revealed=false unlocked=false steps=50"), achievements());

        GameServicesHelper.showGPlayAchievements();
        // The log is cleared so that the engine calls checked next are only those caused by the
        // reconnect result.
        ShadowLog.clear();
        // Answering the achievements screen with RESULT_RECONNECT_REQUIRED must sign the player
        // out. The engine gets only nativeGPlayLogoutSuccess, and afterwards each achievement call
        // returns false and logs nothing. Because || stops at the first true, the assertion fails
        // as soon as any call succeeds.
        shadowOf(app).receiveResult(achievementsScreen(app).intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        AppRunner.idle();
        assertEquals(Arrays.asList("nativeGPlayLogoutSuccess()"), AppRunner.engine());
        assertFalse(GameServicesHelper.revealAchievement("a1") || GameServicesHelper.unlockAchievement("a1")
                || GameServicesHelper.incrementAchievementProgress("a1", 1) || GameServicesHelper.setAchievementProgress("a1", 1));
        AppRunner.idle();
        assertTrue(achievements().isEmpty());

        GameServicesHelper.showGPlayAchievements(); // signs in first
        // Signing in again yields the same login string, so the same player id comes back, and the
        // screen is still opened after login.
        assertEquals(login, AppRunner.awaitEngine("nativeGPlayLoginSuccess("));
        achievementsScreen(app);
        ShadowLog.clear();
        // With the screen already consumed, logout sends exactly one nativeGPlayLogoutSuccess and
        // leaves the helper disconnected.
        GameServicesHelper.gPlayLogout();
        assertEquals(Arrays.asList("nativeGPlayLogoutSuccess()"), AppRunner.engine());
        assertFalse(GameServicesHelper.isGPlayConnected());
    }

    @Test
    public void loginWithoutPlayServicesOrCancelledSignIn() throws Exception {
        // No Play services are installed, so login fails at once: the engine is told logout first,
        // then ERROR_NO_RESOLUTION.
        Callbreak app = AppRunner.launch().get();
        ShadowLog.clear();
        GameServicesHelper.gPlayLogin();
        AppRunner.idle();
        assertEquals(Arrays.asList("nativeGPlayLogoutSuccess()", "nativeGPlayCallback(ERROR_NO_RESOLUTION)"),
                AppRunner.engine());

        installPlayServices(); // but no Google account: sign-in asks for one
        ShadowLog.clear();
        GameServicesHelper.gPlayLogin();
        AppRunner.idle();
        // The sign-in screen uses request code 9001. Cancelling it reports
        // ERROR_SIGN_IN_USER_CANCELED before the logout, the reverse of the order in the case
        // above.
        IntentForResult signIn = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        shadowOf(app).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        AppRunner.idle();
        assertEquals(Arrays.asList("nativeGPlayCallback(ERROR_SIGN_IN_USER_CANCELED)", "nativeGPlayLogoutSuccess()"),
                AppRunner.engine());
    }

    @Test
    public void playServicesCheckAnswersAndCountsStats() throws Exception {
        // Try-with-resources closes the server even when an assertion fails.
        try (RecordingServer server = new RecordingServer(0)) {
            AppRunner.launch();
            gold.BASE_CONFIG.put("stats_server_address", server.url());

            // The check answers "" before the package is installed and "gplay" after it. Each
            // check also queues a checkPlayServices stats row.
            assertEquals("", ServiceCheckInterface.isPlayServicesAvailable());
            installPlayServices();
            assertEquals("gplay", ServiceCheckInterface.isPlayServicesAvailable());
            // Counted stats go out ten seconds after counting (see StatsTest), so the main looper
            // is advanced that far.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // The test waits for the row of the failed check, then requires the returned rows to
            // also hold the success row. The two rows differ in fail/success and in the sixth
            // field, 1 against 0, and both carry the session id.
            String rows = server.await("|purchase,1,checkPlayServices,fail,,1," + gold.getSessionId() + ",");
            assertTrue(rows, rows.contains("|purchase,1,checkPlayServices,success,,0," + gold.getSessionId() + ","));
        }
    }
}
