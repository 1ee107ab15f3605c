/*
 * Tests FacebookInterface's session handling against the Facebook SDK under Robolectric, with each
 * test starting logged out and with an empty log. The static helpers play the login exchange, and
 * the other Facebook test class reuses them. awaitLogin waits for the SDK's login activity,
 * answerLogin replies to it as the Facebook app would, and logIn also waits until the engine gets
 * the personal data. The tests cover opening and reusing a session, cancel and expiry rules, the
 * login reminder schedule, the friend-list files and app event logging.
 */
package com.prilefen.bead16.damru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.GraphStore;
import com.facebook.login.LoginManager;
import com.prilefen.board_game.engine.FacebookAnalyticsManager;
import com.prilefen.board_game.engine.FacebookInterface;
import com.prilefen.board_game.engine.gold;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FacebookSessionTest {

    private Callbreak app;

    @Before
    public void launchLoggedOut() {
        app = AppRunner.launch().get();
        // Closing the session and clearing the log hide any session or log lines an earlier test
        // left behind.
        FacebookInterface.fbCloseActiveSession();
        ShadowLog.clear();
    }

    /** The login intent the Facebook SDK started, polled as logins may start from another thread. */
    static Intent awaitLogin(Activity activity) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s, and null if no login intent shows up; other
        // started activities are taken off the queue and skipped.
        for (int i = 0; i < 200; i++) {
            AppRunner.idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && LoginManager.LOGIN_ACTION.equals(started.intent.getAction())) {
                return started.intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The Facebook app's OK answer to the login intent, as its activity result. */
    static void answerLogin(Activity activity, Intent login, String token, String... perms) {
        // Carries the token, user id 42, the granted permissions and profile fields. The granted
        // list may differ from the requested one, which is how declined permissions are tested.
        Intent data = new Intent().putExtra(LoginManager.EXTRA_TOKEN, token)
                .putExtra(LoginManager.EXTRA_USER_ID, "42").putExtra(LoginManager.EXTRA_PERMISSIONS, perms)
                .putExtra(LoginManager.EXTRA_FIRST_NAME, "Asha").putExtra(LoginManager.EXTRA_LAST_NAME, "Rai")
                .putExtra(LoginManager.EXTRA_EMAIL, "asha@example.com");
        // Delivers the result to the activity's onActivityResult as if the login activity had
        // finished.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, data);
        AppRunner.idle();
    }

    static void logIn(Activity activity, String... perms) throws InterruptedException {
        FacebookInterface.internalLoginWithReadPermission(java.util.Arrays.asList(perms), "test");
        answerLogin(activity, awaitLogin(activity), "tok1", perms);
        // Waiting for the personal data makes sure the login is complete, and clearing the log
        // then leaves tests only their own lines.
        AppRunner.awaitEngine("nativeSetPersonalizedFBData(");
        ShadowLog.clear();
    }

    /**
     * Date offsetDays away from now in the MM/dd/yyyy form the session key stores; -6 gives the
     * date six days back.
     */
    private static String day(long offsetDays) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    @Test
    public void openSessionLogsInThenReusesTokenUntilClosed() throws Exception {
        // false means there is no usable session, so a login for the default read set starts.
        assertFalse(FacebookInterface.fbOpenActiveSession(true));
        Intent login = awaitLogin(app);
        assertArrayEquals(new String[]{"public_profile", "user_friends", "email"},
                login.getStringArrayExtra(LoginManager.EXTRA_REQUESTED_PERMISSIONS));
        answerLogin(app, login, "tok1", "public_profile", "user_friends", "email");

        assertEquals("nativeSetPersonalizedFBData(false, 1, tok1, Asha, Rai, 42, 42, asha@example.com,"
                + " public_profile,user_friends,email)", AppRunner.awaitEngine("nativeSetPersonalizedFBData("));
        List<String> engine = AppRunner.engine();
        assertTrue(engine.contains("nativeSetRequestInProgress(true)"));
        assertTrue(engine.contains("nativeSetRequestInProgress(false)"));
        assertTrue(engine.contains("nativeAccessFriendList()"));
        // A successful login stores today's date under the session key.
        assertEquals(day(0), Cocos2dxHelper.getStringForKey("mf:t:fbsession_last_open", ""));

        ShadowLog.clear();
        // Now true: the stored token is reused with no login, and the engine gets only the simple
        // data with that token.
        assertTrue(FacebookInterface.fbOpenActiveSession(true));
        AppRunner.idle();
        assertTrue(AppRunner.engine().contains("nativeSetSimpleFBData(false, tok1)"));
        assertTrue(AppRunner.engine().contains("nativeSetRequestInProgress(false)"));
        assertTrue(FacebookInterface.isAccessTokenValid());
        assertEquals("tok1", FacebookInterface.getFbAccessToken());
        // Friend-list access is reported as the text y or n.
        assertEquals("y", FacebookInterface.hasFbFriendListAccess());

        FacebookInterface.fbCloseActiveSession();
        assertFalse(FacebookInterface.isAccessTokenValid());
        assertEquals("n", FacebookInterface.hasFbFriendListAccess());
    }

    @Test
    public void cancelledLoginAndExpiredWindow() throws Exception {
        assertFalse(FacebookInterface.fbOpenActiveSession(true));
        // A cancelled result reaches the engine as a login error carrying the SDK's message.
        shadowOf(app).receiveResult(awaitLogin(app), Activity.RESULT_CANCELED, null);
        assertEquals("nativeLoginError(User canceled login)", AppRunner.awaitEngine("nativeLoginError("));

        // user_friends declined: no friend-list load is asked for.
        assertFalse(FacebookInterface.fbOpenActiveSession(true));
        answerLogin(app, awaitLogin(app), "tok1", "public_profile", "email");
        AppRunner.awaitEngine("nativeSetPersonalizedFBData(");
        assertFalse(AppRunner.engine().contains("nativeAccessFriendList()"));
        assertEquals("n", FacebookInterface.hasFbFriendListAccess());
        // Opened 6 days ago is within 7 days; 7 days ago ended at today's start.
        Cocos2dxHelper.setStringForKey("mf:t:fbsession_last_open", day(-6));
        assertTrue(FacebookInterface.isAccessTokenValid());
        Cocos2dxHelper.setStringForKey("mf:t:fbsession_last_open", day(-7));
        assertFalse(FacebookInterface.isAccessTokenValid());
        // Raising fb_session_expiry to 10 days makes the same 7-day-old date valid again; setting
        // it back to 7 makes it invalid, and a new login starts.
        gold.BASE_CONFIG.put("fb_session_expiry", "10");
        assertTrue(FacebookInterface.fbOpenActiveSession(true));
        gold.BASE_CONFIG.put("fb_session_expiry", "7");
        assertFalse(FacebookInterface.fbOpenActiveSession(true));
        assertNotNull(awaitLogin(app));
    }

    @Test
    public void loginReminderFollowsScheduleAndAsksOnlyMissingPermissions() throws Exception {
        // Times are whole seconds, and the keys end with the user configuration id p9.
        int now = (int) (System.currentTimeMillis() / 1000L);
        Cocos2dxHelper.setStringForKey("mf:t:user_configuration_pid", "p9");
        Cocos2dxHelper.setIntegerForKey("mf:t:created_at_time" + "p9", now - 2 * 86400);
        // An account created 2 days ago is too new for a reminder; at 3 days one is allowed, but
        // only while fb_login_permission is in the base config.
        assertFalse(FacebookInterface.canShowLoginReminder());
        Cocos2dxHelper.setIntegerForKey("mf:t:created_at_time" + "p9", now - 3 * 86400);
        Object config = gold.BASE_CONFIG.remove("fb_login_permission");
        assertFalse(FacebookInterface.canShowLoginReminder());
        gold.BASE_CONFIG.put("fb_login_permission", config);
        assertTrue(FacebookInterface.canShowLoginReminder());
        // A reminder that was just allowed records its time, so an immediate second call is
        // refused; moving that time 7 days back allows one again.
        assertFalse(FacebookInterface.canShowLoginReminder());
        Cocos2dxHelper.setIntegerForKey("mf:t:last_fb_login_reminder_time" + "p9", now - 7 * 86400);
        assertTrue(FacebookInterface.canShowLoginReminder());

        logIn(app, "public_profile", "user_friends");
        Cocos2dxHelper.setIntegerForKey("mf:t:last_fb_login_reminder_time" + "p9", now - 7 * 86400);
        gold.checkLoginReminder = false;
        // With public_profile and user_friends already granted, the reminder sets
        // checkLoginReminder and asks only for the missing email.
        FacebookInterface.checkFbLogInReminder();
        assertTrue(gold.checkLoginReminder);
        assertArrayEquals(new String[]{"email"},
                awaitLogin(app).getStringArrayExtra(LoginManager.EXTRA_REQUESTED_PERMISSIONS));
    }

    @Test
    public void friendListsAreWrittenAndReported() throws Exception {
        File files = app.getFilesDir();
        File friends = new File(files, "newfriendsclient.json");
        File invitable = new File(files, "invitefriendsclient.json");
        // Without a session, fetching friends starts a login for the full read set.
        FacebookInterface.fbGetFriends();
        assertArrayEquals(new String[]{"public_profile", "user_friends", "email"},
                awaitLogin(app).getStringArrayExtra(LoginManager.EXTRA_REQUESTED_PERMISSIONS));

        logIn(app, "public_profile");
        // Without user_friends, both lists are reported as updated but neither file is written.
        FacebookInterface.fbGetFriends();
        AppRunner.idle();
        assertTrue(AppRunner.engine().containsAll(List.of("nativeSetFriendListUpdated(true)",
                "nativeSetInvitableFriendListUpdated(true)")));
        assertFalse(friends.exists() || invitable.exists());

        logIn(app, "public_profile", "user_friends");
        // GraphStore supplies the SDK's me/friends edge; that one friend ends up under data in
        // newfriendsclient.json, while the invitable file holds an empty data array.
        GraphStore.putEdge("me/friends", new JSONArray().put(new JSONObject().put("id", "11").put("name", "Ravi")));
        FacebookInterface.fbGetFriends();
        AppRunner.awaitEngine("nativeSetInvitableFriendListUpdated(");
        assertTrue(AppRunner.engine().contains("nativeSetFriendListUpdated(true)"));
        assertEquals("Ravi", new JSONObject(new String(Files.readAllBytes(friends.toPath())))
                .getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals("{\"data\":[]}", new String(Files.readAllBytes(invitable.toPath())));
    }

    @Test
    public void appEventsLoggedOnlyOnceInitialised() throws Exception {
        Field logger = FacebookAnalyticsManager.class.getDeclaredField("logger");
        logger.setAccessible(true);
        // Clearing the logger field makes FacebookAnalyticsManager act as if initialize had not
        // run, so the level-up event logs nothing.
        logger.set(null, null);
        FacebookAnalyticsManager.logLevelUp(3);
        assertTrue(ShadowLog.getLogsForTag("FacebookStub").isEmpty());

        FacebookAnalyticsManager.initialize();
        // Add to cart gets INR as fb_currency even though no currency is passed, and level-up
        // carries the level as value 4.0 with no params.
        FacebookAnalyticsManager.logAddToCart(99.5f);
        FacebookAnalyticsManager.logLevelUp(4);
        FacebookAnalyticsManager.logPurchase(9.99, Currency.getInstance("INR"));
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookStub")) {
            events.add(item.msg);
        }
        assertEquals(List.of("event fb_mobile_add_to_cart value=99.5 params={fb_currency=INR}",
                "event fb_mobile_level_achieved value=4.0 params={}",
                "event fb_mobile_purchase value=9.99 params={fb_currency=INR}"), events);
    }
}
