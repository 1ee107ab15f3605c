/*
 * Checks three things after launch. Two crash kits are registered in a fixed order. Each analytics
 * helper emits a hit with its measurement-protocol fields, read from the log lines under one tag
 * in call order. The first argument of setUserData becomes the attribution SDK's app user id.
 */
package com.prilefen.board_game.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerProperties;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.prilefen.bead16.damru.AppRunner;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Checks by substring only, so field order and any extra fields in the hit don't matter; a
     * failure message names the missing field.
     */
    private static void assertHit(String hit, String... fields) {
        for (String field : fields) {
            assertTrue(hit + " lacks " + field, hit.contains(field));
        }
    }

    @Test
    public void hitsAppsFlyerUserAndCrashlyticsKits() {
        AppRunner.launch();
        assertEquals(2, Fabric.getKits().size());
        assertTrue(Fabric.getKits().get(0) instanceof Crashlytics);
        assertTrue(Fabric.getKits().get(1) instanceof CrashlyticsNdk);

        // Clears the launch logs so that hit index 0 is the first call below.
        ShadowLog.clear();
        GoogleAnalyticsManager.logEvent("cat", "act", "lab", 5);
        GoogleAnalyticsManager.logScreen("lobby");
        GoogleAnalyticsManager.logSocial("facebook", "share", "t1");
        GoogleAnalyticsManager.logTiming("load", 120, "v", "l");
        GoogleAnalyticsManager.logStoreTransactions("tx1", "Gems", "pack_gems100", "gems", 2, 10.0, "INR");
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAStub")) {
            hits.add(item.msg);
        }
        // Five calls give six hits, because the store transaction is sent as a transaction hit
        // followed by an item hit.
        assertEquals(6, hits.size());
        assertHit(hits.get(0), "&t=event", "&ec=cat", "&ea=act", "&el=lab", "&ev=5");
        assertHit(hits.get(1), "&t=screenview", "&cd=lobby");
        assertHit(hits.get(2), "&t=social", "&sn=facebook", "&sa=share", "&st=t1");
        assertHit(hits.get(3), "&t=timing", "&utc=load", "&utt=120", "&utv=v", "&utl=l");
        // Revenue 10.0 is the price as passed in, not multiplied by the quantity of 2. The
        // affiliation is a fixed text rather than one of the arguments.
        assertHit(hits.get(4), "&t=transaction", "&ti=tx1", "&ta=In-app Store", "&tr=10.0", "&cu=INR", "&cd=transaction");
        assertHit(hits.get(5), "&t=item", "&ti=tx1", "&in=Gems", "&ic=pack_gems100", "&ip=10.0", "&iv=gems", "&iq=2");

        // Only the first argument is checked here; the other two have no visible effect in this
        // test.
        DebuggingInterface.setUserData("p1", "fb", "u1");
        assertEquals("p1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
    }
}
