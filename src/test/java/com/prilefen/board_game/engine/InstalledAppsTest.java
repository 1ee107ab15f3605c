/*
 * Checks the installed-app queries, which answer either with 'y' or 'n' strings or with booleans.
 * It also checks the installed-package list that is cached in Cocos2dx preferences along with its
 * update time in seconds. That list is rebuilt only once the stored time is at least a week old.
 */
package com.prilefen.board_game.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.Callbreak;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {

    private static void install(Callbreak app, String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void installedAppChecksAndWeeklyPackageList() {
        Callbreak app = AppRunner.launch().get();
        assertEquals("n", AppsInstalled.isMessengerInstalled());
        assertFalse(AppsInstalled.isTwitterInstalled());

        install(app, "com.facebook.orca");
        install(app, "com.twitter.android.lite");
        // Installing the package makes the string check answer 'y'.
        assertEquals("y", AppsInstalled.isMessengerInstalled());
        // That package alone leaves this dedicated check at 'n', while the name-based lookup just
        // below is expected to answer 'y'.
        assertEquals("n", AppsInstalled.isFacebookInstalled());
        assertEquals("y", AppsInstalled.isAppInstalled("facebook"));
        // The lite package is enough for the boolean check to pass.
        assertTrue(AppsInstalled.isTwitterInstalled());

        long now = System.currentTimeMillis() / 1000L;
        AppsInstalled.getOtherAppInstallData();
        String list = Cocos2dxHelper.getStringForKey("mf:t:installedPackages", "");
        // Entries are separated by semicolons, with one at each end as well, so every package, the
        // app's own included, can be found as ';name;'.
        assertTrue(list, list.startsWith(";") && list.endsWith(";") && list.contains(";com.facebook.orca;")
                && list.contains(";" + app.getPackageName() + ";"));
        // The stored time is in seconds and may differ from the test's own reading by up to five
        // seconds.
        assertTrue(Math.abs(Cocos2dxHelper.getIntegerForKey("mf:t:package_update_time", 0) - now) <= 5);

        install(app, "com.whatsapp");
        AppsInstalled.getOtherAppInstallData();
        // A second call within the week leaves the list as it was, so the package installed just
        // before is missing from it.
        assertEquals(list, Cocos2dxHelper.getStringForKey("mf:t:installedPackages", ""));

        // Backdating the stored time by seven days, counted in gold.time_day_S, makes the next
        // call rebuild the list.
        Cocos2dxHelper.setIntegerForKey("mf:t:package_update_time", (int) (now - 7 * gold.time_day_S));
        AppsInstalled.getOtherAppInstallData();
        assertTrue(Cocos2dxHelper.getStringForKey("mf:t:installedPackages", "").contains(";com.whatsapp;"));
    }
}
