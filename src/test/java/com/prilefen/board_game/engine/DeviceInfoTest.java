/*
 * Drives the device-query helpers against Robolectric's shadowed system services. Locale comes
 * from resource qualifiers. Secure settings, telephony and accounts are seeded before the queries
 * that read them. Battery state is set through a sticky broadcast. The first test also checks
 * vibration and the time zone offset, and restores the JVM default zone afterwards so later tests
 * see the original one.
 */
package com.prilefen.board_game.engine;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.Callbreak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceQueriesAndVibration() {
        // Set before launch so the app's configuration carries an Indian English locale, which
        // feeds the country, currency and language answers below.
        RuntimeEnvironment.setQualifiers("en-rIN");
        Callbreak app = AppRunner.launch().get();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperatorName("Jio");
        shadowOf(phone).setDeviceId("356938035643809");

        // Expected as model, OS release, language, country and version name, joined by commas.
        assertEquals(Build.MODEL + "," + Build.VERSION.RELEASE + ",en,IN,1.0.29", DeviceInfo.getDeviceInfo());
        assertEquals("1720 1.0.29 IN-en_IN INR en", DeviceInfo.getBuildVersion() + " " + DeviceInfo.getBuildVersionName()
                + " " + DeviceInfo.getDeviceLocale() + " " + DeviceInfo.getLocaleCurrency() + " " + DeviceInfo.getLanguage());
        // The phone number and advertising id are expected empty, rooted is 0, and the VM check is
        // false.
        assertEquals("Jio||356938035643809|a1b2c3d4||0|false", DeviceInfo.getCarrier() + "|" + DeviceInfo.getPhoneNumber()
                + "|" + DeviceInfo.getIMEINumber() + "|" + DeviceInfo.getUniqueDeviceId() + "|" + DeviceInfo.getGAID()
                + "|" + DeviceInfo.getIsRooted() + "|" + DeviceInfo.isVM());
        // Without the phone-state permission, the device identifier comes back as an empty string
        // instead of failing.
        shadowOf(phone).setReadPhoneStatePermission(false);
        assertEquals("", DeviceInfo.getIMEINumber());

        // With no accounts registered, the primary id is empty.
        assertEquals("", DeviceInfo.getPrimaryId());
        AccountManager accounts = AccountManager.get(app);
        // Only accounts of the Google type count, and the first of them in insertion order wins,
        // so the account of another type added before them is skipped.
        for (String name : new String[] {"x@example.org", "player@gmail.com", "other@gmail.com"}) {
            shadowOf(accounts).addAccount(new Account(name, name.startsWith("x") ? "com.other" : "com.google"));
        }
        assertEquals("player@gmail.com", DeviceInfo.getPrimaryId());

        // With a language-only qualifier the country part is empty, which gives a leading dash,
        // and the currency is expected to be USD.
        RuntimeEnvironment.setQualifiers("en");
        assertEquals("-en USD", DeviceInfo.getDeviceLocale() + " " + DeviceInfo.getLocaleCurrency());

        DeviceInteractionInterface.vibrate(300);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // Saved so the finally block can restore the JVM-wide default even when the assertion
        // fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // Kolkata is UTC+5:30, so the difference in seconds is 5.5 × 3600 = 19800.
            assertEquals(19800, DeviceInfo.getTimeZoneDifference());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Scale is always 200, so each level is twice its percentage. Returns the status computed from
     * the sticky intent just sent.
     */
    private static String battery(Context context, int status, int plugged, int level) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(EXTRA_STATUS, status).putExtra(EXTRA_PLUGGED, plugged)
                .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, 200));
        return DeviceInfo.chargingStatus();
    }

    @Test
    public void chargingStatusFollowsPlugAndLevel() {
        Callbreak app = AppRunner.launch().get();
        int charging = BATTERY_STATUS_CHARGING, unplugged = BATTERY_STATUS_DISCHARGING;
        // Level 20 of 200 is 10%, yet charging on AC still reports AC_CHARGING, so the plug type
        // wins over a low level.
        assertEquals("AC_CHARGING", battery(app, charging, BATTERY_PLUGGED_AC, 20));
        assertEquals("USB_CHARGING", battery(app, BATTERY_STATUS_FULL, BATTERY_PLUGGED_USB, 200));
        // A wireless plug with a charging status is expected as not charging; 38 of 200 is 19%,
        // which falls in the critical band.
        assertEquals("NOT_CHARGING_CRITICAL", battery(app, charging, BATTERY_PLUGGED_WIRELESS, 38));
        // 98 of 200 is 49% and counts as low, while 100 of 200 is 50% and counts as normal, so the
        // boundary lies between them.
        assertEquals("NOT_CHARGING_LOW", battery(app, unplugged, 0, 98));
        assertEquals("NOT_CHARGING_NORMAL", battery(app, unplugged, 0, 100));
    }
}
