/*
 * Checks the referral paths that end in native calls or stored codes: NotificationController's
 * WhatsApp callbacks, its chips-gift popup filter, and the INSTALL_REFERRER broadcast. Each test
 * calls in, runs AppRunner.idle(), then reads the engine log and the mf:t: keys in
 * Cocos2dxPrefsFile.
 */
package com.prilefen.bead16.damru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prilefen.board_game.engine.NotificationController;

import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    @Test
    public void whatsAppReferralLuckyCardAndInviteReachNative() {
        AppRunner.launch();
        NotificationController nc = NotificationController.getInstance();
        nc.onWhatsAppReferral("R7");
        nc.onWhatsAppLuckyCard("L7");
        nc.onWhatsAppInvite("deep1");
        // All three calls are queued first; idle() runs them so the assertions below see every
        // one.
        AppRunner.idle();

        assertEquals("R7", prefs().getString("mf:t:referral_code", null));
        assertEquals("L7", prefs().getString("mf:t:luckycard_referral_code", null));
        String log = AppRunner.engine().toString();
        assertTrue(log.contains("nativeOnWhatsAppReferral(R7)"));
        assertTrue(log.contains("nativeOnWhatsAppLuckyCard(L7)"));
        assertTrue(log.contains("nativeOnWhatsAppInvite(deep1)"));
    }

    @Test
    public void emptyReferralCodesAreIgnored() {
        AppRunner.launch();
        // Empty codes store no key and call no native method.
        NotificationController.getInstance().onWhatsAppReferral("");
        NotificationController.getInstance().onWhatsAppLuckyCard("");
        AppRunner.idle();

        assertFalse(prefs().contains("mf:t:referral_code"));
        assertFalse(prefs().contains("mf:t:luckycard_referral_code"));
        assertFalse(AppRunner.engine().toString().contains("nativeOnWhatsApp"));
    }

    @Test
    public void chipsGiftPopupOnlyForStoredPlayerAndNumericChips() {
        AppRunner.launch();
        // Stores the current player's id; the popup calls below are compared against this value.
        Cocos2dxHelper.setStringForKey("mf:t:user_configuration_pid", "p1");
        // Not shown: p9 is not the stored player.
        NotificationController.showChipsGiftPopup("p9", "tx0", "p2", "500", "1");
        // Not shown: the chip count "lots" is not numeric.
        NotificationController.showChipsGiftPopup("p1", "tx2", "p2", "lots", "1");
        NotificationController.showChipsGiftPopup("p1", "tx1", "p2", "500", "1");
        AppRunner.idle();

        // Only the tx1 call reaches native, and its first argument p1 is not part of the line.
        assertEquals("[nativeShowChipsGiftPopup(tx1, p2, 500, 1)]", AppRunner.engine().stream()
                .filter(l -> l.startsWith("nativeShowChipsGiftPopup(")).collect(Collectors.toList()).toString());
    }

    @Test
    public void installReferrerStoresCodesButNotZeros() {
        // No launch is needed: the broadcast goes to a receiver, and setPackage limits delivery to
        // this app.
        Context app = RuntimeEnvironment.getApplication();
        // A 0 for either key counts as no code, so nothing is stored.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "referrer_id=0&lc_token=0"));
        AppRunner.idle();
        assertFalse(prefs().contains("mf:t:referral_code"));
        assertFalse(prefs().contains("mf:t:luckycard_referral_code"));

        // Real values are stored, each under its own key.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "referrer_id=R1&lc_token=L1"));
        AppRunner.idle();
        assertEquals("R1", prefs().getString("mf:t:referral_code", null));
        assertEquals("L1", prefs().getString("mf:t:luckycard_referral_code", null));
    }
}
