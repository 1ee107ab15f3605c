/*
 * Reports whether a package is installed by scanning the PackageManager's list of installed
 * packages. Once a week it also saves a semicolon-framed list of every installed package name into
 * Cocos2dx key-value storage. The presence checks answer with the strings "y" or "n", except the
 * one that turns that answer into a boolean. Both paths reach the PackageManager through
 * gold._staticInstance and fall back to "n" or ";" when the lookup fails.
 */
package com.prilefen.board_game.engine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AppsInstalled
{
    public static String isMessengerInstalled() {
        return isAppInstalled("com.facebook.orca");
    }

    public static String isFacebookInstalled() {
        return isAppInstalled("com.facebook.katana");
    }

    /**
     * Turns the "y"/"n" answer into a boolean by comparing it with "y".
     */
    public static boolean isTwitterInstalled() {
        return isAppInstalled("com.twitter.android").equals("y");
    }

    public static String isAppInstalled(final String appName) {
        try {
            final PackageManager pm = gold._staticInstance.getPackageManager();
            if (pm != null) {
                final List < PackageInfo > lpi = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
                for (final PackageInfo p : lpi) {
                    // Matching uses contains, not equals, so any package whose name includes
                    // appName counts: appName "com.a" also matches "com.ab.x".
                    if (p != null && p.packageName.contains(appName)) {
                        return "y";
                    }
                }
            }
            // Reached when the manager is null or nothing matches; the catches below also answer
            // "n", so any error reads as not installed.
            return "n";
        } catch (NullPointerException npex) {
            return "n";
        } catch (Exception e) {
            return "n";
        }
    }

    public static void getOtherAppInstallData() {
        // The stored time is in epoch seconds; a missing key gives 0, so the first call on a
        // device always refreshes the list.
        int lastUpdate = Cocos2dxHelper.getIntegerForKey("mf:t:package_update_time", 0);
        // If last update was more than a week ago.
        if ((System.currentTimeMillis() / 1000L) - lastUpdate >= gold.time_day_S * 7) {
            // Starting with ";" frames each name on both sides, e.g. ";com.a;com.b;".
            String installedPackages = ";";
            try {
                final PackageManager pm = gold._staticInstance.getPackageManager();
                if (pm != null) {
                    final List < PackageInfo > lpi = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
                    for (final PackageInfo p : lpi) {
                        if (p != null) {
                            installedPackages += (p.packageName + ";");
                        }
                    }
                }
            } catch (RuntimeException ex) {
                Log.e("NIKHIL", "lobby Exception occured while getting other app install data", ex);
                // On failure a bare ";" is stored, yet the timestamp below is still written, so
                // the next attempt waits another week.
                installedPackages = ";";
            }
            Cocos2dxHelper.setStringForKey("mf:t:installedPackages", installedPackages);
            // Saved as int epoch seconds, the same unit the check above reads back.
            Cocos2dxHelper.setIntegerForKey("mf:t:package_update_time", (int)(System.currentTimeMillis() / 1000L));
        }
    }
}
