/*
 * Wraps the IronSource mediation SDK for one banner and interstitial ads over the gold activity,
 * through a single shared static instance. onCreate starts the SDK and requests an interstitial,
 * and the instance counts as initialised only when the first interstitial-ready callback arrives.
 * A banner request made before that is remembered with its placement and pid and replayed from
 * that callback. Banners are created lazily on the UI thread inside a full-size container that is
 * added once to the activity's content frame. Closing destroys the banner but keeps the container
 * for the next open.
 */
package com.prilefen.board_game.engine;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class AdsInterface {

    /**
     * The single instance that every static entry point uses; created when the class loads.
     */
    public static AdsInterface _staticInstance = new AdsInterface();
    /**
     * Set only by onInterstitialAdReady, so readiness means an interstitial has loaded at least
     * once; nothing here resets it.
     */
    private Boolean mMediationAgentIsInitialised = false;
    private IronSourceBannerLayout ironSourceBannerLayout = null;
    private FrameLayout bannerContainer = null;
    private String bannerPlacementName="";
    private String cachedPid = "";
    /**
     * True while a banner request waits for initialisation; cleared when that banner is loaded or
     * when the banner is closed.
     */
    private boolean openBannerAdIssuedButNotExecuted = false;
    /**
     * Forwards the activity lifecycle to IronSource; pauseMediationAgent is the matching pause
     * call.
     */
    public void resumeMediationAgent(){
        IronSource.onResume(gold._staticInstance);
    }


    public void pauseMediationAgent(){
        IronSource.onPause(gold._staticInstance);
    }

    public void onCreate() {
        initIronSource();

        IntegrationHelper.validateIntegration(gold._staticInstance);
    }

    /**
     * Only logs until initialised; the pid is set as the dynamic user id before the ad is shown.
     */
    public static void openISInterstitialAd(String placementName, String pid){
        if(_staticInstance.mMediationAgentIsInitialised){
            Log.e("humus_is", "called openInterstitialAd: "+placementName);
            IronSource.setDynamicUserId(pid);
            IronSource.showInterstitial(placementName);
        }else{
            Log.e("humus_is", "Ironsource not ready yet: "+placementName);
        }
    }

    public static void openISBannerAd(String placementName, String pid) {
        // Placement and pid are cached before the readiness check, so a queued request is replayed
        // with the latest values.
        _staticInstance.bannerPlacementName = placementName;
        _staticInstance.cachedPid = pid;
        if(_staticInstance.mMediationAgentIsInitialised){
            IronSource.setDynamicUserId(pid);
        }else{
            _staticInstance.openBannerAdIssuedButNotExecuted = true;
        }
        // Loads only when no banner exists yet. With a banner already up, or before
        // initialisation, it just logs the failure message, even though a pre-init request has
        // been queued.
        if(_staticInstance.mMediationAgentIsInitialised && _staticInstance.ironSourceBannerLayout == null) {
            gold._staticInstance.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // View work must run on the UI thread; the banner is created and loaded in the
                    // same runnable, so the load uses the layout just made.
                    _staticInstance.initISBannerAds();
                    IronSource.loadBanner(_staticInstance.ironSourceBannerLayout, _staticInstance.bannerPlacementName);
                    _staticInstance.openBannerAdIssuedButNotExecuted = false;
                }
            });
        }
        else{
            Log.e("humus_is", "Ironsource banner ads failed to init - "+placementName);
        }
    }

    public static void closeISBannerAd() {
        // Without an activity or content frame there is nothing to remove, and the pending flag is
        // left unchanged.
        if (gold._staticInstance == null || gold._staticInstance.getContentFrameLayout() == null) {
            Log.e("humus_is", "closeISBannerAd bannerContainerID == 0. returning...");
            return;
        }
        if(_staticInstance != null)
        {
            // Cancels any queued open, so a later ready callback does not bring the banner back.
            _staticInstance.openBannerAdIssuedButNotExecuted = false;
        }
        gold._staticInstance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (_staticInstance.ironSourceBannerLayout != null) {
                    _staticInstance.bannerContainer.removeView(_staticInstance.ironSourceBannerLayout);
                    IronSource.destroyBanner(_staticInstance.ironSourceBannerLayout);
                    // Nulling the layout lets the next open create and load a fresh banner.
                    _staticInstance.ironSourceBannerLayout = null;
                    Log.e("humus_is", "closeISBannerAd called.");
                }
            }
        });
    }

    protected void initISBannerAds()
    {
        // Returns early when the activity has no content frame yet, leaving the banner layout
        // null.
        if (gold._staticInstance == null || gold._staticInstance.getContentFrameLayout() == null) {
            Log.e("humus_is", "ironSourceBannerLayout bannerContainerID == 0. returning...");
            return;
        }
        if (ironSourceBannerLayout != null) {
            Log.e("humus_is", "ironSourceBannerLayout already inited. returning...");
            return;
        }

        Log.e("humus_is", "Ironsource banner ads init");
        LinearLayout.LayoutParams bannerFrameContainerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The container is created once and kept across close and reopen, so only the banner view
        // inside it is swapped.
        if(bannerContainer == null){
            bannerContainer = new FrameLayout(gold._staticInstance);
            bannerContainer.setLayoutParams(bannerFrameContainerLayoutParams);
            bannerContainer.setVisibility(View.VISIBLE);
            gold._staticInstance.getContentFrameLayout().addView(bannerContainer);
            Log.e("humus_is", "Ironsource banner ads - creating banner container.");
        }

        ironSourceBannerLayout = IronSource.createBanner(gold._staticInstance, ISBannerSize.BANNER);
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.gravity = Gravity.BOTTOM;
        ironSourceBannerLayout.setVisibility(View.VISIBLE);

        // Index 0 with bottom gravity pins the standard-size banner to the foot of the full-size
        // container.
        bannerContainer.addView(ironSourceBannerLayout, 0, bannerLayoutParams);
        ironSourceBannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                Log.e("humus_is", "called onBannerAdLoaded: ");
            }
            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                Log.e("humus_is", "called onBannerAdLoadFailed: "+error.getErrorMessage());
            }

            @Override
            public void onBannerAdClicked() {
                Log.e("humus_is", "called onBannerAdClicked: ");
            }

            @Override
            public void onBannerAdScreenPresented() {
                Log.e("humus_is", "called onBannerAdScreenPresented: ");
            }

            @Override
            public void onBannerAdScreenDismissed() {
                Log.e("humus_is", "called onBannerAdScreenDismissed: ");
            }

            @Override
            public void onBannerAdLeftApplication() {
                Log.e("humus_is", "called onBannerAdLeftApplication: ");
            }
        });

        Log.e("humus_is", "Ironsource banner ads init END LINE");
    }

    protected void initIronSource()
    {
        try {
            String appKey = "YOUR_IRONSOURCE_APP_KEY";
            Log.d("humus_is","appKey is "+appKey);
            IronSource.init(gold._staticInstance, appKey, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.INTERSTITIAL);

            IronSource.setInterstitialListener(new InterstitialListener() {

                @Override
                public void onInterstitialAdReady() {
                    // Marks the SDK usable on the first ready interstitial and flushes any queued
                    // banner request; the replayed openISBannerAd then takes the loading path.
                    mMediationAgentIsInitialised = true;
                    if (_staticInstance.openBannerAdIssuedButNotExecuted) {
                        Log.i("humus_is", "Execute pening banner ads cmd");
                        openISBannerAd(_staticInstance.bannerPlacementName, _staticInstance.cachedPid);
                    }
                    Log.i("humus_is", "Iron source mediation inited.");
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    Log.d("humus_is", "Interstitial ads load failed, " + ironSourceError.getErrorCode() + ": " + ironSourceError.getErrorMessage());
                }

                @Override
                public void onInterstitialAdOpened() {
                }

                @Override
                public void onInterstitialAdClosed() {
                    Log.d("humus_is", "onInterstitialAdClosed called");
                    // After an interstitial closes, or fails to show below, a new one is requested
                    // when none is ready, so the next openISInterstitialAd has one.
                    if (!IronSource.isInterstitialReady()) {
                        Log.d("humus_is", "Interstitial ads not ready, calling load");
                        IronSource.loadInterstitial();
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                    Log.d("humus_is", "onInterstitialAdShowSucceeded called");
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                     Log.d("humus_is", "onInterstitialAdShowFailed called, " + ironSourceError.getErrorMessage());
                    if (!IronSource.isInterstitialReady()) {
                        Log.d("humus_is", "Interstitial ads not ready, calling load");
                        IronSource.loadInterstitial();
                    }
                }

                @Override
                public void onInterstitialAdClicked() {
                    Log.d("humus_is", "onInterstitialAdClicked called");
                }
            });

            Log.d("humus_is", "isInterstitialReady " + IronSource.isInterstitialReady());
            // Starts the first interstitial load; its ready callback is what completes
            // initialisation.
            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial();
            }
        }
        catch(NullPointerException e){
            Log.e("humus_is","GGWP! baseConfig not loaded");
        }
    }

    private native void nativeChangeVisibilityOfFreeChipsButton(boolean visible);
}
