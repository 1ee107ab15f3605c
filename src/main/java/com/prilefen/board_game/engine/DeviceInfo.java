/*
 * Gathers identifiers and facts about the device and app: the advertising id, an account name,
 * model and OS version, locale and currency, carrier, phone number, IMEI, serial, IP address,
 * battery state, root and emulator signs, version data and time-zone offset. Most lookups go
 * through gold._staticInstance, so that instance must exist before those methods run. The
 * advertising id is fetched by a background task into a static field that getGAID reads later,
 * returning "" until a value is stored. Most getters swallow lookup errors and return "" or a
 * default.
 */
package com.prilefen.board_game.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceInfo {
    private static DeviceInfo _staticInstance = null;
    /**
     * Written by the background task and read by getGAID; null before any task has run, which
     * getGAID maps to "".
     */
    private static String GAID;

    /**
     * Asks Google Play services for the advertising id off the main thread, because that call
     * blocks. Every exception is printed and leaves GAID as "".
     */
    public static void getGAIDInBackground() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Cleared first, so a failed lookup leaves "" rather than an older id.
                    GAID = "";
                    if(gold._staticInstance != null && gold._staticInstance.getApplicationContext() != null && AdvertisingIdClient.getAdvertisingIdInfo(gold._staticInstance.getApplicationContext()) != null)
                        GAID = AdvertisingIdClient.getAdvertisingIdInfo(gold._staticInstance.getApplicationContext()).getId();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return GAID;
            }

        }.execute(null, null, null);
    }

    /**
     * Returns the name of the first account of type "com.google", or "" when there is none; the
     * loop body runs at most once.
     */
    public static String getPrimaryId() {
        String possibleEmail = "";
        AccountManager accountManager = AccountManager.get(gold._staticInstance.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType("com.google");

        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[0];
            possibleEmail = account.name;
            break;
        }
        return possibleEmail;
    }

    public static String getGAID() {
        if (GAID == null)
            return "";
        return GAID;
    }

    /**
     * Joins model, OS release, language, country and version name with commas, e.g.
     * "ModelX,9,en,US,1.7.2"; the version stays "na" if the package lookup fails.
     */
    public static String getDeviceInfo() {

        String PhoneModel = android.os.Build.MODEL;
        String AndroidVersion = android.os.Build.VERSION.RELEASE;
        String version = "na";
        try {
            PackageInfo pInfo = gold._staticInstance.getPackageManager().getPackageInfo(gold._staticInstance.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        Locale current = gold._staticInstance.getResources().getConfiguration().locale;
        return PhoneModel + "," + AndroidVersion + "," + current.getLanguage() + "," + current.getCountry() + "," + version;
    }

    /**
     * Network operator name, or "" when the telephony service is missing or the lookup throws.
     */
    public static String getCarrier() {
        String carrierName = "";
        TelephonyManager manager = (TelephonyManager) gold._staticInstance.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            try {
                carrierName = manager.getNetworkOperatorName();
                Log.d("Network Name", carrierName);
            } catch (Exception e) {
            }
        }
        return carrierName;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * getLine1Number may throw (for example without the needed permission) or return null; both
     * cases end as "".
     */
    public static String getPhoneNumber() {
        TelephonyManager tMgr = (TelephonyManager) gold._staticInstance.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        if (tMgr != null) {
            try {
                phoneNumber = tMgr.getLine1Number();
            } catch (Exception e) {
            }
        }
        if (phoneNumber == null)
            phoneNumber = "";
        return phoneNumber;
    }

    /**
     * Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent, i.e. the latest
     * battery state, without subscribing to updates.
     */
    public static String chargingStatus() {

        Context context = gold._staticInstance.getApplicationContext();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // Are we charging / charged?
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        // How are we charging?
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        Boolean acCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);
        Boolean usbCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);

        // Charging from a source other than AC or USB, such as wireless, falls through to the
        // level checks below.
        if (isCharging) {
            if (acCharge)
                return "AC_CHARGING";
            if (usbCharge)
                return "USB_CHARGING";
        }

        // Battery level as a percentage
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Converts the level to a percentage: level 35 of scale 100 gives 35, so NOT_CHARGING_LOW;
        // below 20 is CRITICAL and 50 or more is NORMAL.
        int percentage = (level * 100) / scale;
        return (percentage < 20) ? "NOT_CHARGING_CRITICAL" : (percentage < 50) ? "NOT_CHARGING_LOW" : "NOT_CHARGING_NORMAL";
    }

    public static String getLanguage() {
        return gold._staticInstance.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Walks every interface and returns the first non-loopback address that is IPv4, upper-cased;
     * useIPv4 is fixed to true. No match or any exception gives "".
     */
    public static String getDeviceIpAddress() {
        String sAddr = "";
        final boolean useIPv4 = true;

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr2 = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr2);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr2;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr2.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr2 : sAddr2.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return sAddr;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * Unlike getPhoneNumber, a null from getDeviceId is returned unchanged; only an exception
     * produces "".
     */
    public static String getIMEINumber() {
        String IMEINo = "";

        TelephonyManager tm = (TelephonyManager) gold._staticInstance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                IMEINo = tm.getDeviceId();
            } catch (Exception e) {
            }
        }
        return IMEINo;
    }

    /**
     * Returns "1" if any check succeeds, otherwise "0". The checks are test-keys in the build
     * tags, a su file at a known path, or which su printing a line, evaluated in that order with
     * short-circuiting.
     */
    public static String getIsRooted() {
        String isRooted = "0";
        if (isTestKeysBuild() || hasSuBinary() || canFindSuOnPath()) {
            isRooted = "1";
        }
        return isRooted;
    }

    private static boolean isTestKeysBuild() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Any output line from which su counts as found. Any Throwable, including a missing which
     * binary, gives false, and finally always destroys the process.
     */
    private static boolean canFindSuOnPath() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * Version code as a decimal string, or "0" if the package lookup fails.
     */
    public static String getBuildVersion() {
        int version = 0;
        try {
            PackageInfo pInfo = gold._staticInstance.getPackageManager().getPackageInfo(gold._staticInstance.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Integer.toString(version);
    }

    /**
     * Version name of the running package, or "1.0.0" if the lookup fails.
     */
    public static String getBuildVersionName() {
        String version = "1.0.0";
        try {
            PackageInfo pInfo = gold._staticInstance.getPackageManager().getPackageInfo(gold._staticInstance.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Flags an emulator when the product is one of five SDK or VM image names, when the
     * fingerprint, manufacturer or model contains a known marker, or when both brand and device
     * contain "generic".
     */
    public static boolean isVM() {
        boolean is_vm = false;
        if ("google_sdk".equals(Build.PRODUCT) || "sdk_google_phone_x86".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT) || "sdk_x86".equals(Build.PRODUCT) || "vbox86p".equals(Build.PRODUCT)
                || Build.FINGERPRINT.contains("generic") || Build.MANUFACTURER.contains("Genymotion")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")) {
            is_vm = true;
        }

        if (Build.BRAND.contains("generic") && Build.DEVICE.contains("generic")) {
            is_vm = true;
        }

        return is_vm;
    }

    /**
     * Country, a dash, then the full locale string: locale en_US gives "US-en_US".
     */
    public static String getDeviceLocale() {
        Locale current = gold._staticInstance.getResources().getConfiguration().locale;
        return current.getCountry() + "-" + current.toString();
    }

    /**
     * Currency.getInstance throws for a locale with no country, such as plain "en", and that case
     * falls back to the US locale. The result is an ISO 4217 code such as "USD".
     */
    public static String getLocaleCurrency() {
        Locale current = gold._staticInstance.getResources().getConfiguration().locale;
        Currency currency;
        try {
            currency = Currency.getInstance(current);
        } catch (Exception e) {
            currency = Currency.getInstance(Locale.US);
        }
        return currency.toString();
    }

    public static String getUniqueDeviceId() {
        return gold.getSecureUniqueId();
    }

    public static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Current UTC offset in seconds, including any daylight saving in effect now; UTC+05:30 gives
     * 19800.
     */
    public static long getTimeZoneDifference() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000;
    }

    private native void nativeAndroidLollipop();

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static DeviceInfo getInstance() {

        if (_staticInstance == null) {
            _staticInstance = new DeviceInfo();
        }
        return _staticInstance;
    }

    /**
     * Starts Fabric with Crashlytics for Java crashes and the NDK kit for native crashes, bound to
     * gold._staticInstance.
     */
    public static void initCrashlytics() {
        Fabric.with(gold._staticInstance, new Crashlytics(), new CrashlyticsNdk());
    }
}
