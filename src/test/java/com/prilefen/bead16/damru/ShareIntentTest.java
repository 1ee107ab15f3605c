/*
 * Checks the share helpers in CBInviteManager and InviteManager by reading the intents they start:
 * most are wrapped in an ACTION_CHOOSER whose EXTRA_INTENT holds the ACTION_SEND intent, while SMS
 * is started directly. The WhatsApp share targets com.whatsapp and attaches the screenshot through
 * the app's content URI only when that package is installed; otherwise it is open to any app and
 * carries a default subject and invite text. With checkActivities on and no activity to take the
 * intents, the calls must not throw and must start nothing.
 */
package com.prilefen.bead16.damru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.prilefen.board_game.engine.InviteManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentTest {

    /** The latest started activity intent (Robolectric hands them back newest first). */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The share intent inside the next started chooser. */
    private static Intent nextShared() {
        // Fails at once if the next start is not a chooser, then unwraps the share intent inside
        // it.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void whatsAppShareGoesToWhatsAppWhenInstalledWithAReadableScreenshot() throws Exception {
        Application app = AppRunner.launch().get().getApplication();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp in the shadow package manager is what makes the
        // app treat WhatsApp as present.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        File shot = new File(app.getFilesDir(), "shot.jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        // These bytes are read back through the content URI below and compared.
        Files.write(shot.toPath(), bytes);

        CBInviteManager.cbShareWhatsApp(shot.getPath(), "Play ");

        Intent send = nextShared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the authority followed by the file's absolute path.
        assertEquals(Uri.parse("content://com.prilefen.bead16.damru" + shot.getPath()), uri);
        assertEquals("Play ", send.getStringExtra(Intent.EXTRA_TEXT));
        // Reading through the content resolver shows the provider serves the file, not only that a
        // URI was built.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));
    }

    @Test
    public void whatsAppShareWithoutWhatsAppIsOpenToAnyApp() {
        AppRunner.launch();
        // No com.whatsapp package here, so the share has no target package, and the invite text is
        // appended after the caller's text.
        CBInviteManager.cbShareWhatsApp("/shots/a.jpg", "Play ");
        Intent send = nextShared();
        assertNull(send.getPackage());
        assertEquals("Sholo Guti", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play Come join me in Sholo Guti! Download it from http://invite.example/share",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // An empty path falls back to text/plain with no stream.
        CBInviteManager.cbShareWhatsApp("", "Play ");
        send = nextShared();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void otherSharesStartTheirIntentsAndTolerateNoTakers() throws Exception {
        AppRunner.launch();
        // Seven shares are started; read newest first, they come back in the reverse of shareAll's
        // call order.
        shareAll();
        Intent email = nextShared();
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {"to@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("wa", nextShared().getStringExtra(Intent.EXTRA_TEXT));
        // SMS is started directly, not through a chooser.
        Intent sms = next();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("sms", sms.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("msg /p", nextShared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", nextShared().getType());
        assertEquals("image/jpeg", nextShared().getType());
        assertEquals("msg /p", nextShared().getStringExtra(Intent.EXTRA_TEXT));
        // null here confirms exactly seven starts.
        assertNull(next());

        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities(true), startActivity throws when no activity resolves the intent;
        // the share calls must handle that, and nothing is recorded.
        shadowOf(app).checkActivities(true);
        shareAll();
        CBInviteManager.cbShareWhatsApp("/shots/a.jpg", "Play ");
        assertNull(next());

        // Invites still reach native after the failed starts.
        InviteManager.showInvite("r1", "s1", "t1");
        assertEquals("nativeShowInvite(r1, s1, t1)", AppRunner.awaitEngine("nativeShowInvite("));
    }

    private static void shareAll() {
        CBInviteManager.cbShareViaOthers("msg ", "/p");
        InviteManager.shareWhatsApp("/shots/a.jpg", "wa");
        InviteManager.shareViaTwitter("/shots/a.jpg", "tw");
        InviteManager.shareViaOthers("msg ", "/p");
        InviteManager.initiateSMS("sms");
        InviteManager.initiateWhatsApp("wa");
        InviteManager.initiateEmail("subj", "body", "to@example.com");
    }
}
