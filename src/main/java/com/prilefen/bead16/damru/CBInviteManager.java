/*
 * Builds ACTION_SEND share intents and opens them in a system chooser from the activity held in
 * gold._staticInstance. cbShareWhatsApp attaches an image content URI when a path is given and
 * plain text otherwise. It targets the com.whatsapp package only when the package manager finds it
 * installed; when it does not, it adds a subject and invite text. cbShareViaOthers sends text
 * only. Both ignore ActivityNotFoundException, so a device with no share target leaves the call
 * with no effect.
 */
package com.prilefen.bead16.damru;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.prilefen.board_game.engine.InviteManager;
import com.prilefen.board_game.engine.gold;

public class CBInviteManager extends InviteManager {
    private static InviteManager _inviteInstance = new InviteManager();

    public static void cbShareWhatsApp(String path, String message) {
        Log.d("eagle", " cbShareWhatsApp!!!!");
        Uri uri = null;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        if (!TextUtils.isEmpty(path)) {
            Log.d("eagle", "path is " + path);
            uri = Uri.parse("content://com.prilefen.bead16.damru" + path);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/jpeg");
        } else {
            sendIntent.setType("text/plain");
        }
        Log.d("eagle", "message is " + message);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        PackageManager pm = gold._staticInstance.getPackageManager();

        try {
            // Throws if WhatsApp is not installed
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            // Pinning the package limits the chooser to that app's own share targets.
            sendIntent.setPackage("com.whatsapp");
        } catch (PackageManager.NameNotFoundException e) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sholo Guti");
            // putExtra replaces by key, so this overwrites the EXTRA_TEXT set above with the
            // message followed by the invite text.
            sendIntent.putExtra(Intent.EXTRA_TEXT, message + "Come join me in Sholo Guti! Download it from http://invite.example/share");
        }
        try {
            gold._staticInstance.startActivity(Intent.createChooser(sendIntent, "Share via..."));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void cbShareViaOthers(String message, String path) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Message and path are joined with no separator, so any space or newline between them must
        // already end the message.
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + path);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sholo Guti");
        try {
            gold._staticInstance.startActivity(Intent.createChooser(sendIntent, "Share via..."));
        } catch (ActivityNotFoundException e) {
        }
    }

}
