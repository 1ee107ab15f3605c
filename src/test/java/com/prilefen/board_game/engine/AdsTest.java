/*
 * Exercises the ad bridge under Robolectric by checking two things: the log lines under the two ad
 * tags, and the views added to the activity's content frame. Each test starts from a fresh
 * AdsInterface instance. The first test runs an interstitial through show, close and reload, then
 * opens, closes and reopens a banner. The second asks for both ads before the activity is resumed
 * and checks what happens once it is.
 */
package com.prilefen.board_game.engine;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.Callbreak;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void freshAdsInterface() {
        AdsInterface._staticInstance = new AdsInterface(); // mediation state of an earlier test's app
    }

    /**
     * Keeps only messages from the two ad tags, in log order, so a test can compare the whole
     * sequence at once; lines under every other tag are dropped.
     */
    private static List<String> adLog() {
        return ShadowLog.getLogs().stream().filter(i -> i.tag.equals("IronSource") || i.tag.equals("humus_is"))
                .map(i -> i.msg).collect(Collectors.toList());
    }

    /**
     * Asserts that the container holds exactly one banner, visible and anchored to the bottom, and
     * returns it so a caller can compare identity across reopenings.
     */
    private static View onlyBanner(FrameLayout container) {
        assertEquals(1, container.getChildCount());
        View banner = container.getChildAt(0);
        assertTrue(banner instanceof IronSourceBannerLayout && banner.getVisibility() == View.VISIBLE);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        return banner;
    }

    @Test
    public void interstitialShowsAndReloadsAndBannerOpensClosesReopens() {
        FrameLayout content = AppRunner.launch().get().getContentFrameLayout();
        // Clears the lines logged during launch so the expected list starts at the interstitial
        // request.
        ShadowLog.clear();
        AdsInterface.openISInterstitialAd("lobby", "p1");
        AppRunner.idle();
        // The expected order has the show succeeding and closing within one idle, then a reload
        // because no ad is ready any more, with the mediation init line last.
        assertEquals(Arrays.asList("called openInterstitialAd: lobby", "setDynamicUserId(p1)",
                "showInterstitial(lobby) ready=true", "onInterstitialAdShowSucceeded called",
                "onInterstitialAdClosed called", "Interstitial ads not ready, calling load", "loadInterstitial()",
                "Iron source mediation inited."), adLog());
        assertTrue(IronSource.isInterstitialReady());

        // Child count before the banner request; the banner's container is expected to be appended
        // at exactly this index.
        int views = content.getChildCount();
        AdsInterface.openISBannerAd("bottom", "p1");
        AppRunner.idle();
        FrameLayout container = (FrameLayout) content.getChildAt(views);
        View first = onlyBanner(container);
        AdsInterface.closeISBannerAd();
        AppRunner.idle();
        // Closing empties the container but leaves the container itself in the content frame.
        assertEquals(0, container.getChildCount());
        AdsInterface.openISBannerAd("bottom", "p1");
        AppRunner.idle();
        // Reopening reuses the same container instead of adding a second one, yet puts a new
        // banner layout in it.
        assertEquals(views + 1, content.getChildCount());
        assertSame(container, content.getChildAt(views));
        assertNotSame(first, onlyBanner(container));
    }

    @Test
    public void adsAskedBeforeMediationIsReady() {
        // Only create() runs here, so the activity is neither started nor resumed, and mediation
        // is not ready yet.
        ActivityController<Callbreak> app = Robolectric.buildActivity(Callbreak.class).create();
        FrameLayout content = app.get().getContentFrameLayout();
        int views = content.getChildCount();
        AdsInterface.openISInterstitialAd("lobby", "p1");
        AdsInterface.openISBannerAd("bottom", "p1");
        // While mediation isn't ready, the banner request adds no container.
        assertEquals(views, content.getChildCount());

        // Resuming lets the held requests go through. The interstitial is logged as not ready and
        // never shown. The banner is loaded exactly once and placed in a new container at the
        // remembered index.
        app.start().resume().visible();
        AppRunner.idle();
        assertTrue(adLog().contains("Ironsource not ready yet: lobby"));
        assertEquals(0, adLog().stream().filter(l -> l.startsWith("showInterstitial")).count());
        assertEquals(1, adLog().stream().filter(l -> l.equals("loadBanner(bottom)")).count());
        onlyBanner((FrameLayout) content.getChildAt(views));
    }
}
