/*
 * Stand-in for the IronSource SDK's IronSource entry point. There is no ad network here: a loaded
 * interstitial is ready at once (the ready callback is posted on the main looper; init starts with
 * nothing loaded), showing it runs
 * opened / show succeeded / closed, and banners are a placeholder view whose load always succeeds.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.Arrays;

public class IronSource {
    private static final String TAG = "IronSource";
    private static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    public enum AD_UNIT {
        BANNER,
        INTERSTITIAL
    }

    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady = false;

    public static void init(Activity act, String appKey, AD_UNIT... adUnits) {
        interstitialReady = false;
        Log.d(TAG, "init(" + appKey + ", " + Arrays.toString(adUnits) + ")");
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        Log.d(TAG, "loadInterstitial()");
        interstitialReady = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Opened, show succeeded and closed all run synchronously inside this call with no ad screen
     * shown, whereas the SDK reports them as its ad activity opens and is dismissed.
     */
    public static void showInterstitial(String placementName) {
        Log.d(TAG, "showInterstitial(" + placementName + ") ready=" + interstitialReady);
        InterstitialListener listener = interstitialListener;
        if (!interstitialReady) {
            if (listener != null) {
                listener.onInterstitialAdShowFailed(new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            }
            return;
        }
        if (listener != null) {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
        }
        interstitialReady = false;
        if (listener != null) {
            listener.onInterstitialAdClosed();
        }
    }

    public static void setDynamicUserId(String userId) {
        Log.d(TAG, "setDynamicUserId(" + userId + ")");
    }

    public static void onResume(Activity act) {
        Log.d(TAG, "onResume(" + act + ")");
    }

    public static void onPause(Activity act) {
        Log.d(TAG, "onPause(" + act + ")");
    }

    public static IronSourceBannerLayout createBanner(Activity act, ISBannerSize size) {
        Log.d(TAG, "createBanner(" + size + ")");
        return new IronSourceBannerLayout(act, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        Log.d(TAG, "loadBanner(" + placementName + ")");
        if (banner == null || banner.isDestroyed()) {
            Log.e(TAG, "loadBanner: banner is null or destroyed");
            return;
        }
        // onBannerAdLoaded runs synchronously inside loadBanner and no failure callback is ever
        // made, whereas the SDK reports the load result later, after an ad request.
        BannerListener listener = banner.getBannerListener();
        if (listener != null) {
            listener.onBannerAdLoaded();
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        Log.d(TAG, "destroyBanner()");
        if (banner != null) {
            banner.destroy();
        }
    }
}
