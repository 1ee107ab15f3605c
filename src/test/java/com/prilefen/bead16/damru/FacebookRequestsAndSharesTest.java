/*
 * Drives FacebookInterface's app requests, link and feed shares, screenshot shares and
 * extra-permission logins inside a Robolectric app that is logged in before each test. Dialogs are
 * answered by clicking their buttons. Results are read from the engine log through AppRunner, from
 * the activities the app started, and from the rows StatsHandler keeps pending. stats() takes
 * those rows and empties them, so each check sees only rows added since the previous call.
 */
package com.prilefen.bead16.damru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.login.LoginManager;
import com.facebook.messenger.MessengerUtils;
import com.prilefen.board_game.engine.FacebookInterface;
import com.prilefen.board_game.engine.StatsHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FacebookRequestsAndSharesTest {

    private Callbreak app;

    /**
     * Closes any session left by an earlier test, logs in with the full read set, then drains the
     * stats so the login rows do not reach the test.
     */
    @Before
    public void launchLoggedIn() throws Exception {
        app = AppRunner.launch().get();
        FacebookInterface.fbCloseActiveSession();
        FacebookSessionTest.logIn(app, "public_profile", "user_friends", "email");
        stats();
    }

    /** The stats rows counted since the last call (StatsHandler keeps them until its 10 s flush). */
    private static String stats() throws Exception {
        // statsCounter is a private static string of pending rows, each starting with |; resetting
        // it to empty keeps the next call from seeing the same rows again.
        Field counter = StatsHandler.class.getDeclaredField("statsCounter");
        counter.setAccessible(true);
        String rows = (String) counter.get(null);
        counter.set(null, "");
        return rows;
    }

    /**
     * Idles before the click so the dialog is showing, and again after it so the click's callbacks
     * have run.
     */
    private static void click(int button) {
        AppRunner.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        AppRunner.idle();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Robolectric's package manager then lists the package as installed, which changes the
        // share path the app takes.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void assertJpeg(String name) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(app.getExternalCacheDir(), name).toPath());
        // A JPEG starts with the bytes FF D8, so this shows the file was written as JPEG and not
        // copied from the PNG.
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    @Test
    public void requestSentAndOpenedFromItsLink() throws Exception {
        // Request id v1 goes to recipients 11 and 22 from lobby, with an empty filter and false as
        // the last flag; the positive button stands for the user sending.
        FacebookInterface.fbPostRequest("v1", "msg", "title", "11,22", "PC", "u1", "lobby", "", "false");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("nativeOnViralRequestSuccess(v1, 11,22)", AppRunner.awaitEngine("nativeOnViralRequestSuccess("));
        // Rows start with |, so index 1 is the first row. Split on commas, index 0 is
        // fb_request_send, 1 is 2, 2 is success, 3 is lobby, 4 and 5 are the ids, 6 is game_mfs
        // and 7 is the request id.
        String row = stats().split("\\|")[1];
        assertTrue(row, row.startsWith("fb_request_send,2,success,lobby,11,22,game_mfs,"));
        String requestId = row.split(",")[7];

        // Relaunching with a link whose request_ids lists that id and a second id, 9, makes the
        // app process v1, the viral id sent with the request.
        AppRunner.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/app?request_ids=" + requestId + ",9")));
        assertEquals("nativeProcessViral(v1)", AppRunner.awaitEngine("nativeProcessViral("));
    }

    @Test
    public void requestCancelFilterAndNoToken() throws Exception {
        FacebookInterface.fbPostRequest("v1", "msg", "title", "11,22", "PC", "u1", "lobby", "", "false");
        // With the negative button the row reads fail, and its second field is 1 where a send
        // gives 2.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("nativeOnViralRequestCancel(v1)", AppRunner.awaitEngine("nativeOnViralRequestCancel("));
        assertTrue(stats().contains("|fb_request_send,1,fail,lobby,11,22,game_mfs,"));

        // With the app_users filter and true, success carries no ids, and the row has 0 as its
        // second field and fb_native_mfs in place of game_mfs.
        FacebookInterface.fbPostRequest("v2", "msg", "title", "11,22", "PC", "u1", "lobby", "app_users", "true");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("nativeOnViralRequestSuccess(v2, )", AppRunner.awaitEngine("nativeOnViralRequestSuccess("));
        assertTrue(stats().contains("|fb_request_send,0,success,lobby,,fb_native_mfs,"));

        // Without a session, a request logs fail and starts a login for the full read set instead
        // of showing a dialog.
        FacebookInterface.fbCloseActiveSession();
        FacebookInterface.fbPostRequest("v3", "msg", "title", "11,22", "PC", "u1", "lobby", "", "false");
        assertTrue(stats().contains("|fb_request_send,1,fail,lobby,11,22,game_mfs,"));
        assertArrayEquals(new String[]{"public_profile", "user_friends", "email"}, FacebookSessionTest
                .awaitLogin(app).getStringArrayExtra(LoginManager.EXTRA_REQUESTED_PERMISSIONS));
    }

    @Test
    public void feedAndLinkSharesUseShareDialogOrFeedDialog() throws Exception {
        // A link share opens a dialog whose positive button counts as success.
        FacebookInterface.fbShareLink("https://example.com/l", "T", "cta", "d", "", "lobby");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(stats().contains("|fb_post_share,1,success,lobby,"));
        FacebookInterface.fbShareLink("https://example.com/l", "T", "cta", "d", "", "lobby");
        // Closing the session while the second dialog is open makes its confirmation log fail.
        FacebookInterface.fbCloseActiveSession();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(stats().contains("|fb_post_share,1,fail,lobby,"));

        FacebookSessionTest.logIn(app, "public_profile");
        // Logged in with public_profile only and with nothing to take a text send, the feed post
        // appears as a dialog titled with the T argument.
        FacebookInterface.fbPostFeed("v1", "m", "T", "cta", "https://example.com/i.png", "https://example.com/l");
        AppRunner.idle();
        assertEquals("T", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new android.content.pm.ActivityInfo();
        sharer.activityInfo.packageName = "com.facebook.katana";
        sharer.activityInfo.name = "Share";
        // Once an activity in the Facebook app's package accepts text sends, fbPostFeed sends the
        // link with ?vid=v1 appended.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(text, sharer);
        FacebookInterface.fbPostFeed("v1", "m", "T", "cta", "https://example.com/i.png", "https://example.com/l");
        assertEquals("https://example.com/l?vid=v1",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void screenshotSharesAndMessengerReply() throws Exception {
        // An 8x8 PNG stands for the screenshot that gets converted.
        File png = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload goes through a chooser, and the send intent it wraps streams fbShare.jpg from
        // the external cache.
        FacebookInterface.uploadToFacebook("", "", "", "", png.getPath(), "");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(app.getExternalCacheDir(), "fbShare.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertJpeg("fbShare.jpg");

        // Without Messenger the screenshot goes the Facebook way, to the chooser without a package.
        FacebookInterface.shareScreenShotViaMessenger(png.getPath(), "t1#room7#addr9");
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());
        assertJpeg("fbScreenShare.jpg");
        assertTrue(stats().contains("|screencapture,0,fb_post,"));
        // With the Facebook app installed, the same share targets its package and the row's second
        // field becomes 1.
        install("com.facebook.katana");
        FacebookInterface.shareScreenShotViaFb(png.getPath());
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", send.getPackage());
        assertTrue(stats().contains("|screencapture,1,fb_post,"));

        // With Messenger installed, the screenshot goes to Messenger for a result and carries the
        // metadata exactly as it was given.
        install(MessengerUtils.PACKAGE_NAME);
        FacebookInterface.shareScreenShotViaMessenger(png.getPath(), "t1#room7#addr9");
        Intent messenger = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MessengerUtils.PACKAGE_NAME, messenger.getPackage());
        assertEquals("t1#room7#addr9", messenger.getStringExtra(MessengerUtils.EXTRA_METADATA));
        assertJpeg("Share.jpg");

        // Messenger's reply is a pick intent with its platform thread category and the same
        // metadata; resolveActivity must pick Callbreak for it.
        Intent reply = new Intent(Intent.ACTION_PICK).addCategory(Intent.CATEGORY_DEFAULT)
                .addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314")
                .putExtra(MessengerUtils.EXTRA_METADATA, "t1#room7#addr9").setPackage(app.getPackageName());
        ResolveInfo opens = app.getPackageManager().resolveActivity(reply, 0);
        assertEquals(Callbreak.class.getName(), opens.activityInfo.name);
        // Pause then resume makes onResume run again, yet the action built from room7 and addr9
        // must be pushed only once.
        AppRunner.launch(reply.setClassName(app, opens.activityInfo.name)).pause().resume();
        assertEquals("nativeOnPushNotifAction(3, 2, 0, 0, room7, addr9, )", AppRunner.awaitEngine("nativeOnPushNotifAction("));
        assertEquals(1, AppRunner.engine().stream().filter(l -> l.startsWith("nativeOnPushNotifAction(")).count());

        // A pick intent that carries no Messenger metadata opens the app and pushes nothing.
        AppRunner.launch(new Intent(Intent.ACTION_PICK).setClassName(app, Callbreak.class.getName())).pause().resume();
        // The engine still starts, shown by nativeInitControllers, while no push action is logged.
        assertTrue(AppRunner.engine().contains("nativeInitControllers()"));
        assertFalse(AppRunner.engine().stream().anyMatch(l -> l.startsWith("nativeOnPushNotifAction(")));
    }

    @Test
    public void publishAndFriendListPermissionLogins() throws Exception {
        // Asking for publish rights starts a login for publish_actions alone.
        FacebookInterface.requestPublishAction();
        assertArrayEquals(new String[]{"publish_actions"}, FacebookSessionTest
                .awaitLogin(app).getStringArrayExtra(LoginManager.EXTRA_REQUESTED_PERMISSIONS));

        FacebookSessionTest.logIn(app, "public_profile");
        FacebookInterface.accessFriendList();
        // The flag stays set while the user_friends login is open, and it is cleared once the
        // granted token comes back and nativeAccessFriendList is called.
        assertTrue(FacebookInterface.friendListAccessReqInProgress);
        Intent login = FacebookSessionTest.awaitLogin(app);
        assertArrayEquals(new String[]{"user_friends"}, login.getStringArrayExtra(LoginManager.EXTRA_REQUESTED_PERMISSIONS));
        FacebookSessionTest.answerLogin(app, login, "tok2", "public_profile", "user_friends");
        assertEquals("nativeAccessFriendList()", AppRunner.awaitEngine("nativeAccessFriendList("));
        assertFalse(FacebookInterface.friendListAccessReqInProgress);
    }
}
