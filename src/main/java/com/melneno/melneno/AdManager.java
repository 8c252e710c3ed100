/*
 * Wraps AppLovin MAX ads, the game's own cross-promotion ads, the Play in-app rating flow and
 * Google Play Billing behind static entry points that the game calls. Banner, native and
 * interstitial requests are gated by the static flags bannerShow, nativeShow and insertShow, so a
 * request is dropped while one of its kind is up, and a banner and a native ad never run together.
 * The SDK key and every ad unit id pass through decrypt before reaching the SDK. Billing lives in
 * the GooglePay singleton, which must be set up through initSDK before pay, subscribe or
 * getGoodsInfo. Every purchase result flows through handlePurchase, which reports to the latest
 * caller's handler and keeps each purchase token in SharedPreferences until its consume succeeds.
 * Unconsumed tokens are later handed to orderlostHandler one at a time.
 */
package com.melneno.melneno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.melneno.melneno.model.NavigateData;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * All state is static, so the class acts as one app-wide ad and payment controller shared by every
 * activity that calls it.
 */
public class AdManager {


    /**
     * These values are read only through decrypt, so each one is stored in the form decrypt
     * expects: Base64 of AES/CBC ciphertext under KEY and IV.
     */
    static final String SINGULAR_SDK_KEY = "";
    static final String SINGULAR_SDK_SECRET = "";
    static final String APPLOVION_SDK_KEY = "";
    static final String APPLOVION_SPLASH  = "";
    static final String APPLOVION_INTERSTITIAL = "";
    static final String APPLOVION_VIDEO = "";
    static final String APPLOVION_NATIVE = "";
    static final String APPLOVION_BANNER = "";
    /**
     * Progress dialog shared by showLoading, which creates it, and closeLoading, which dismisses
     * it and clears the reference.
     */
    static ProgressDialog dialog;
    /**
     * Created on the first rewarded request and reused after that; each request installs a new
     * listener on this same instance.
     */
    private static MaxRewardedAd maxRewardedAd;
    /**
     * Set as soon as an interstitial is requested and cleared only by a close or failure callback,
     * so calls made meanwhile are dropped at the top of showInterstitialAd.
     */
    static boolean insertShow;
    /**
     * Besides blocking a second banner, this flag also blocks showNativeAd, just as nativeShow
     * blocks showBannerAd.
     */
    static boolean bannerShow;
    private static MaxAdView maxAdView;
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String KEY = "";
    private static final String IV = "";
    private static ExampleAppOpenManager appOpenManager;
    /**
     * Worked case: if the last cross-promotion interstitial ran at dayUseSec 100 and the server's
     * "ad_int_time" is 60, the next one needs dayUseSec 161 or more. The starting value of -1 lets
     * the very first check pass at any non-negative dayUseSec below that threshold.
     */
    public static int beforShowInsertAdTime = -1; //插屏冷却时间记录
    public static JSONObject dcAdArgs;

    /**
     * True from the moment a native request starts (cross-promotion or MAX) until its close
     * button, an error, hideNativeAd or clear resets it.
     */
    static boolean nativeShow;

    /**
     * Full-screen overlay added to the activity's content frame to host the MAX native view; the
     * close button, hideNativeAd and clear all remove it by this reference.
     */
    static FrameLayout nativeAdContainer;

    /**
     * Encrypts with AES/CBC/PKCS5Padding under the UTF-8 bytes of KEY and IV, then Base64-encodes
     * with DEFAULT flags, which wrap the output in lines. Unlike decrypt, any cipher error is
     * thrown to the caller.
     */
    public static String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeySpec secretKeySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

    }

    /**
     * Reverses encrypt: it Base64-decodes, then decrypts with the same key and IV. On any failure
     * (bad Base64, bad padding, wrong key length) it logs the stack trace and returns the input
     * unchanged, so callers always get a string back and never an exception.
     */
    public static String decrypt(String encryptedText) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            SecretKeySpec secretKeySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedText;
    }

    /**
     * Must run before any ad call. The app-open manager is built only inside the initialization
     * callback, so showSplashAd does nothing until the SDK reports it is ready.
     */
    public static void initSdk(Context context) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(decrypt(APPLOVION_SDK_KEY), new AppLovinSdkSettings(context), context);
        sdk.setMediationProvider("max");
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Building the manager also starts the first app-open load, so an ad is usually
                // ready by the time showSplashAd is called.
                appOpenManager = new ExampleAppOpenManager(context);
            }
        });
    }


    /**
     * A silent no-op until initSdk's callback has created the manager.
     */
    public static void showSplashAd() {
        if (appOpenManager != null) {
            appOpenManager.showAdIfReady();
        }
    }

    /**
     * Last activity handed to showBannerAd or showRewardVideoAd. createNoAdButton and showLoading
     * call get() on it without a null check, so one of those two methods must have run first and
     * the activity must still be alive.
     */
    private static WeakReference<Activity> mWeakReference;
    /**
     * The reference is stored before the skip check, so even a skipped call updates the activity
     * that later banner and loading code uses.
     */
    public static void showBannerAd(AppActivity _activity) {
        mWeakReference = new WeakReference<>(_activity);

        // A shop scene, a banner already up, or a native ad on screen each cancels the request.
        if (bannerShow||nativeShow||GameUtils.GameInterface.isShopScene){
            Log.d("AD", "showBannerAd: skip !!");
            return;
        }
        // bannerShow can be false while maxAdView still holds a view, for example after a load
        // failure, so the old view is destroyed and the container emptied before a new one is
        // built.
        hideBannerAd(_activity);
        // Set before the asynchronous load so that calls arriving during the load are skipped; the
        // listener below then moves the flag up or down.
        bannerShow = true;
        AppLovinSdk sdk = AppLovinSdk.getInstance(decrypt(APPLOVION_SDK_KEY), new AppLovinSdkSettings(_activity), _activity);

        MaxAdView adView = new MaxAdView(decrypt(APPLOVION_BANNER), sdk, _activity);
        // Standard 320x50 dp banner converted to pixels; at density 2.75 this gives 880x138 px
        // (320*2.75+0.5 and 50*2.75+0.5, truncated).
        int height = dip2px(50, _activity);
        int width = dip2px(320, _activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height);
        adView.setLayoutParams(params);
        // The activity layout must contain a ConstraintLayout with id banner; the banner, its
        // close button and the hide/show helpers all work on that container.
        ConstraintLayout bannerContent = _activity.findViewById(R.id.banner);
        bannerContent.addView(adView);
        maxAdView =adView;
        // Auto-refresh fires onAdDisplayed again for each new creative, so the close-button code
        // runs more than once per banner.
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdCollapsed(MaxAd ad) {//作用于显示广告视图之后，并且当广告视图完全收拢时调用
                bannerShow = false;
            }

            @Override
            public void onAdLoaded(MaxAd ad) {//当广告加载完成并准备显示时调用
                bannerShow = true;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {//当广告显示在屏幕上时调用
                bannerShow = true;
                createNoAdButton();
                GameUtils.BigData.onAdShow(ad);
            }

            // On a load failure bannerShow is cleared but maxAdView is kept, which is why the next
            // showBannerAd first calls hideBannerAd.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {//当广告加载失败时调用
                toast("BANNER ERR");
                bannerShow = false;
                onBannerHide();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {//当广告无法显示时调用
                bannerShow = false;
                onBannerHide();
            }

            @Override
            public void onAdClicked(MaxAd ad) {//当广告被点击时调用

            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {//当广告消失时调用。
            }
        });
        // The load is started before auto-refresh, so the SDK rotates creatives in this same view
        // without further calls from here.
        adView.loadAd();
        adView.startAutoRefresh();

    }

    /**
     * Tears down the banner and empties its container, close button included. It does nothing when
     * no banner view exists, and unlike closeBannerAd it never falls back to a native ad.
     */
    public static void hideBannerAd(AppActivity _activity) {
        if (maxAdView != null) {
            maxAdView.destroy();
            maxAdView = null;
            bannerShow = false;
            ConstraintLayout bannerContent = _activity.findViewById(R.id.banner);
            bannerContent.removeAllViews();
        }
    }

    /**
     * Only hides the container and keeps the ad view alive, so showBAd can bring it back without a
     * new load; both helpers do nothing when no banner view exists.
     */
    public static void hideBAd(AppActivity _activity) {
        if (maxAdView != null) {
            ConstraintLayout bannerContent = _activity.findViewById(R.id.banner);
            bannerContent.setVisibility(View.INVISIBLE);
        }
    }

    public static void showBAd(AppActivity activity) {
        if (maxAdView != null) {
            ConstraintLayout bannerContent = activity.findViewById(R.id.banner);
            bannerContent.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adds the small close icon over the banner. It uses the stored weak activity rather than a
     * parameter, because the listener that calls it has no activity at hand.
     */
    static void createNoAdButton(){
        ConstraintLayout bannerContent = mWeakReference.get().findViewById(R.id.banner);
        // The container already holds the ad view, so this count check keeps repeated display
        // callbacks from stacking icons without limit.
        if (bannerContent.getChildCount() > 2) return;
        ImageView iv = new ImageView(mWeakReference.get());
        // Size and margins are raw pixels, not dp. The icon is pinned to the container's top-right
        // corner, 5 px in from each edge.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(40,40);
        params.topToTop= ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight= ConstraintLayout.LayoutParams.PARENT_ID;
        params.topMargin = 5;
        params.rightMargin = 5;
        iv.setImageResource(R.drawable.bc);
        iv.setLayoutParams(params);
        ((ConstraintLayout)mWeakReference.get().findViewById(R.id.banner)).addView(iv);
        // Tapping the icon removes the banner for good and, in a common app, swaps in a native ad
        // through closeBannerAd.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBannerAd((AppActivity) mWeakReference.get());
            }
        });
    }

    /**
     * Same teardown as hideBannerAd. Because bannerShow is reset before showNativeAd is called,
     * the native ad's guard lets it through unless a native ad is already up or the shop scene is
     * open.
     */
    public static void closeBannerAd(AppActivity _activity) {
        if (maxAdView != null) {
            maxAdView.destroy();
            maxAdView = null;
            bannerShow = false;
            ConstraintLayout bannerContent = _activity.findViewById(R.id.banner);
            bannerContent.removeAllViews();
            // The native fallback is tried only when a banner view actually existed; a call with
            // nothing to close shows nothing.
            if (GameUtils.AllData.isCommonApp()) showNativeAd(_activity);
        }
    }


    /**
     * Chooses between two sources. The game's own cross-promotion interstitial is used only when
     * touch ads are allowed, navigate data exists, isNewUserWithTime holds and the cooldown has
     * passed. In every other case a MAX interstitial is loaded and shown, and that branch does no
     * cooldown check of its own.
     */
    public static void showInterstitialAd(AppActivity activity) {
        if (insertShow||GameUtils.GameInterface.isShopScene){
            Log.d("AD", "showInterstitialAd: skip|| ");
            return;
        }
        NavigateData iad = GameUtils.AllData.getInterstitialAdNavigateData();
        // The cooldown compares dayUseSec with the time of the last cross-promotion interstitial;
        // see beforShowInsertAdTime for a worked case.
        if (!activity.isNoTouchAd && iad != null && GameUtils.AllData.isNewUserWithTime()
                && GameUtils.AllData.dayUseSec - beforShowInsertAdTime > GameUtils.AllData.getServerConfig("ad_int_time")) {
            // The cooldown clock restarts only on this branch, so MAX interstitials never move it.
            beforShowInsertAdTime = GameUtils.AllData.dayUseSec;
            AppActivity.onResumeTime = System.currentTimeMillis();
            AppActivity.touchTime = AppActivity.onResumeTime;
            insertShow = true;
            // Building the view is posted to the UI thread, so callers on another thread (such as
            // the game thread) can use this method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new UI.CustomInterstitial(activity, iad, new AdStatusListener() {
                        @Override
                        public void onAdShow() {
                        }
                        @Override
                        public void onAdError() {
                            insertShow = false;
                        }
                        @Override
                        public void onAdClose() {
                            insertShow = false;
                        }

                    });
                    Log.d("jsw", "showInterstitialAd: yywl");
                }
            });
        }else {
            // Set before the load starts; only the hidden, load-failed and display-failed
            // callbacks release it.
            insertShow = true;
            AppLovinSdk sdk = AppLovinSdk.getInstance(decrypt(APPLOVION_SDK_KEY), new AppLovinSdkSettings(activity), activity);
            // A fresh interstitial object is built and loaded for each request and shown the
            // moment it loads, so nothing is preloaded and each call waits for a full load.
            MaxInterstitialAd mATInterstitial = new MaxInterstitialAd(decrypt(APPLOVION_INTERSTITIAL), sdk, activity);
            mATInterstitial.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // isReady is checked even inside the load callback, so a load that turns out
                    // not ready is dropped without a show, and insertShow then stays set.
                    if (mATInterstitial.isReady()) {
                        mATInterstitial.showAd();
                    }
                }
                @Override
                public void onAdDisplayed(MaxAd ad) {
                    insertShow = true;
                    GameUtils.BigData.onAdShow(ad);
                }
                @Override
                public void onAdHidden(MaxAd ad) {
                    insertShow = false;
                }
                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    toast("mATInterstitial ERR");
                    insertShow = false;
                }
                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    insertShow = false;
                }
                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }

                @Override
                public void onAdExpanded(MaxAd ad) {

                }
            });
            mATInterstitial.loadAd();
        }
    }

    /**
     * The dialog dismisses itself 2000 ms after it opens; closeLoading can close it sooner. The
     * Handler is created inside the UI-thread runnable, so the delayed dismiss also runs on the
     * main thread.
     */
    public static void showLoading() {
        mWeakReference.get().runOnUiThread(new Runnable() {
            public void run() {
                dialog = ProgressDialog.show(mWeakReference.get(), "", "loading…");

                // The delayed task reads the static field when it fires, not the dialog created
                // here.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (dialog != null) dialog.dismiss();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Clearing the field after dismiss keeps a later dismiss in the timed runnable from acting on
     * an already closed dialog.
     */
    static void closeLoading() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    /**
     * Result passed to the rewarded callback: reset to 0 at each request and raised to 1 only by
     * onUserRewarded. For example, a user who closes the video before the reward point gets
     * callback(0) when the ad hides.
     */
    public static int videoCode = -1;

    /**
     * Flow: open the loading dialog, load, show as soon as the load finishes, then report
     * videoCode when the ad is hidden. A load or display failure reports 0 at once. The callback
     * can therefore report a reward only from the hide callback.
     */
    public static void showRewardVideoAd(Activity activity, CommonHandler<Integer> callback) {
        // Must be stored before showLoading, which reads this reference.
        mWeakReference = new WeakReference<>(activity);
        AppLovinSdk sdk = AppLovinSdk.getInstance(decrypt(APPLOVION_SDK_KEY), new AppLovinSdkSettings(activity), activity);
        // The rewarded instance is bound to the activity of the first call and is reused after
        // that, even when a later call passes another activity.
        if (maxRewardedAd == null) {
            maxRewardedAd = MaxRewardedAd.getInstance(decrypt(APPLOVION_VIDEO), sdk, activity);
        }
        videoCode = 0;
        // Each call replaces the listener, so only the latest request's callback hears later
        // events.
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (maxRewardedAd != null) {
                    maxRewardedAd.showAd();
                }
                closeLoading();

            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                GameUtils.BigData.onAdShow(maxAd);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // Delivers 1 if onUserRewarded fired during this showing, otherwise 0.
                if (callback != null) callback.callbak(videoCode);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // No ad was loaded, so nothing is shown, and the callback gets 0. The loading
                // dialog is left to its 2 s timer.
                if (callback != null) callback.callbak(0);

            }
            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                if (callback != null) callback.callbak(0);
            }
            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                // In the SDK's order the reward event comes before hide, so the value is final by
                // the time onAdHidden reads it.
                videoCode = 1;
            }
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {

            }
            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {

            }
        });
        // The dialog is opened before the load so onAdLoaded's closeLoading has a dialog to close.
        showLoading();
        maxRewardedAd.loadAd();
    }

    /**
     * Last MAX native ad delivered to the listener; written here and read by no method in this
     * class.
     */
    public static MaxAd nativeAd;


    /**
     * Mirrors showInterstitialAd. A non-empty cross-promotion list wins, and its first entry is
     * shown through UI.CustomNative; otherwise a MAX native ad is loaded into a full-screen
     * overlay.
     */
    public static void showNativeAd(AppActivity activity) {
        // A banner on screen, a native ad already up, or the shop scene each cancels the request.
        if (nativeShow || bannerShow || GameUtils.GameInterface.isShopScene ) return;
        // Each call asks for a fresh random list, so which cross-promotion entry sits first can
        // change from call to call.
        List<NavigateData> dataList = GameUtils.AllData.getRandomAppNavigateList();
        if (dataList != null && dataList.size() > 0) {
            nativeShow = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new UI.CustomNative(activity, dataList.get(0), new AdStatusListener() {
                        @Override
                        public void onAdShow() {
                        }
                        @Override
                        public void onAdError() {
                            nativeShow = false;
                        }
                        @Override
                        public void onAdClose() {
                            nativeShow = false;
                        }
                    });
                    Log.d("jsw", "showNativeAd: yywl");
                }
            });
        }else {
            // Raised before the asynchronous work so that repeat calls during the load are
            // dropped.
            nativeShow = true;
            // The overlay fills the content frame and is attached right away, before any ad
            // arrives.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            nativeAdContainer = new FrameLayout(activity);
            nativeAdContainer.setLayoutParams(params);
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(nativeAdContainer);

            AppLovinSdk sdk = AppLovinSdk.getInstance(decrypt(APPLOVION_SDK_KEY), new AppLovinSdkSettings(activity), activity);
            MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(decrypt(APPLOVION_NATIVE), sdk, activity);
            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    super.onNativeAdLoaded(nativeAdView, ad);
                    // Clears any view from an earlier load so only one native view sits in the
                    // overlay.
                    nativeAdContainer.removeAllViews();
                    nativeAd = ad;
                    nativeShow = true;
                    if (nativeAdView != null) {
                        // A 200x200 px view placed near the bottom-right corner. On a 1080x2340
                        // screen the margins are left 820 and top 2030, so the view spans x
                        // 820..1020 and y 2030..2230, leaving 60 px at the right and 110 px at the
                        // bottom.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
                        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                        params.leftMargin =  metrics.widthPixels -200 - 60;
                        params.topMargin =  metrics.heightPixels -250 - 60;
                        nativeAdContainer.addView(nativeAdView,params);

                        nativeAdView.setVisibility(View.VISIBLE);
                        nativeAdContainer.setVisibility(View.VISIBLE);

                        // Close icon of 40x40 px placed at left 160 and top 15 inside the 200 px
                        // native view, so its right edge meets the view's right edge.
                        ImageView iv = new ImageView(activity);
                        iv.setImageResource(R.drawable.bc);
                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(40, 40);
                        params1.topMargin = 15;
                        params1.leftMargin = 160;
                        iv.setLayoutParams(params1);
                        // The close handler removes the overlay and destroys both the ad and its
                        // loader, then clears nativeShow so a later request can run.
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nativeShow = false;
                                if (nativeAdContainer != null) ((FrameLayout) activity.findViewById(android.R.id.content)).removeView(nativeAdContainer);
                                nativeAdLoader.destroy(ad);
                                nativeAdLoader.destroy();
                            }
                        });
                        nativeAdView.addView(iv);
                    }
                    GameUtils.BigData.onAdShow(ad);
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                    super.onNativeAdLoadFailed(adUnitId, error);
                    // Only the flag is reset on failure; the empty overlay stays attached until
                    // hideNativeAd or clear removes it.
                    nativeShow = false;
                    toast("NativeAd ERR");
                }

                @Override
                public void onNativeAdClicked(MaxAd ad) {
                    super.onNativeAdClicked(ad);
                }

                @Override
                public void onNativeAdExpired(MaxAd ad) {
                    super.onNativeAdExpired(ad);
                }

            });
            nativeAdLoader.loadAd();
        }



    }

    /**
     * Detaches the overlay and clears the flag, but keeps the container reference and does not
     * destroy the loader.
     */
    public static void hideNativeAd(AppActivity activity) {
        if (nativeAdContainer != null) {
            ((FrameLayout) activity.findViewById(android.R.id.content)).removeView(nativeAdContainer);
            nativeShow = false;
        }
    }


    /**
     * Runs on the UI thread: it removes the native overlay, empties the banner container, then
     * calls closeBannerAd. If a banner view still exists in a common app, that last step starts a
     * new native request, since both flags have just been reset.
     */
    public static void clear(AppActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeAdContainer != null) {
                    ((FrameLayout) activity.findViewById(android.R.id.content)).removeView(nativeAdContainer);
                    nativeShow = false;
                }
                ConstraintLayout bannerContent = activity.findViewById(R.id.banner);
                if (bannerContent != null) {
                    bannerContent.removeAllViews();
                }
                // The container is already empty by now, so closeBannerAd's own removeAllViews has
                // nothing left to remove; its work here is destroying the MAX view.
                closeBannerAd(activity);
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }



    public static void toast(String msg) {
    }

    static void onBannerHide() {
    }

    /**
     * Converts dp to px by multiplying by the screen density; adding 0.5 before the int cast
     * rounds to the nearest pixel for positive values. At density 2.625, 50 dp gives 131.25+0.5,
     * truncated to 131.
     */
    private static int dip2px(float dpValue, Activity _activity) {
        Resources resources = _activity.getResources();
        final float scale = resources.getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void onDestroy() {
    }

    /**
     * Runs the Play Core in-app rating flow: request rating info, then launch the dialog with it.
     * A failed request ends silently. The try only covers the synchronous setup, not the
     * listeners.
     */
    public static void GoogleplayAppraise(final Activity activity){
        try {
            Log.d("EgretActivity", "googleplayAppraise 0 : ");
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                // This API does not say whether the user actually rated, so success only means the
                // flow finished.
                if (task.isSuccessful()) {
                    Log.e("EgretActivity", "googleplayAppraise 1 : " + "isSuccessful:");
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                           Log.d("", "onComplete: "+task.getResult());
                        }
                    });
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d("", "onFailure: "+e.getMessage());
                        }
                    });
                    // On success the flag "Appraise_end" = "over" is stored through
                    // GameUtils.AllData, marking the flow as done.
                    flow.addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.d("", "onSuccess: "+o);

                            GameUtils.AllData.set("Appraise_end", "over");

                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e("EgretActivity", "googleplayAppraise4  : ", e);
        }
    }




    /**
     * Keeps one app-open ad loaded at all times. The constructor starts the first load,
     * showAdIfReady shows it or reloads, and hide or display failure triggers the next load, so
     * the following call usually finds an ad ready.
     */
    public static class ExampleAppOpenManager implements MaxAdListener {

        private final MaxAppOpenAd appOpenAd;
        private final Context context;

        /**
         * Built only from initSdk's initialization callback, so the SDK is already up when this
         * first load starts.
         */
        public ExampleAppOpenManager(Context context) {
            this.context = context;
            AppLovinSdk sdk = AppLovinSdk.getInstance(decrypt(APPLOVION_SDK_KEY), new AppLovinSdkSettings(context), context);
            appOpenAd = new MaxAppOpenAd(decrypt(APPLOVION_SPLASH), sdk);
            appOpenAd.setListener(this);
            appOpenAd.loadAd();
        }

        /**
         * A call that finds no ready ad only starts a load; it shows nothing and does not wait for
         * the load.
         */
        public void showAdIfReady() {
            // Guards against a show before SDK initialization. The final field is always set by
            // the constructor, so the null check never fires here.
            if (appOpenAd == null || !AppLovinSdk.getInstance(context).isInitialized()) return;
            if (appOpenAd.isReady()) {
                appOpenAd.showAd();
            } else {
                appOpenAd.loadAd();
            }
        }


        @Override
        public void onAdLoaded(MaxAd ad) {

            Log.d("kaiping", "onAdLoaded: ");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Log.d("kaiping", "onAdLoadFailed: ");
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Log.d("kaiping", "onAdDisplayed: ");
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Log.d("kaiping", "onAdClicked: ");
        }

        /**
         * Reloads right after a close so the next showAdIfReady has a fresh ad.
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            appOpenAd.loadAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            appOpenAd.loadAd();
        }

    }



    /**
     * Forward the activity's lifecycle to Singular; the host activity must call these from its own
     * onPause and onResume.
     */
    public static void onPause() {
        Singular.onActivityPaused();
    }

    public static void onResume() {

        Singular.onActivityResumed();

    }


    /**
     * Lazy singleton around one BillingClient. init must run before any purchase or catalog call,
     * because those methods use billingClient without checking it for null.
     */
    public static class GooglePay {

        private static GooglePay _instance;
        /**
         * synchronized so that two threads asking at once cannot build two instances.
         */
        public static synchronized GooglePay getInstance(){
            if (_instance == null) _instance = new GooglePay();
            return _instance;
        }

        /**
         * Built once in init and kept for the singleton's life; later init calls do not rebuild
         * it.
         */
        BillingClient billingClient = null;
        /**
         * Raised when setup returns OK; no purchase method checks it before using the client.
         */
        boolean isConnection = false;
        /**
         * Counts every disconnect over the client's life and is never reset; from the fourth one
         * on, reconnecting stops and a toast is shown instead.
         */
        int reconnectionCount = 0;
        /**
         * Callback of the most recent pay or subscribe call. All billing results, including
         * restored purchases, go to whichever handler was set last.
         */
        CommonHandler<String> buyResultHandler;

        private WeakReference<Activity> activityWeakReference;
        /**
         * Records of the form {"orderid","token"} for purchases already reported but not yet
         * confirmed consumed; saved under "tokenlist" in the "my_preferences" SharedPreferences.
         */
        private List<JSONObject> tokenlsit = new ArrayList<>();
        private FirebaseAnalytics mFirebaseAnalytics;

        /**
         * Result JSON for every purchase callback. errcode 0 means paid (with token), -1 means
         * cancelled, 1 means launch or lookup failure, -2 means feature or query failure, and any
         * other value is the raw billing response code.
         */
        String _buildResultData(int code, String msg) {
            Map<String, Object> result = new HashMap<>();
            result.put("errcode", code);
            result.put("msg", msg);
            return JSON.toJSONString(result);

        }

        String _buildResultData(int code, String msg,String token) {
            Map<String, Object> result = new HashMap<>();
            result.put("errcode", code);
            result.put("msg", msg);
            result.put("token",token);
            return JSON.toJSONString(result);
        }


        /**
         * Takes the activity, reloads the saved token list, and on the first call builds the
         * client with pending purchases enabled and connects. After a successful connection the
         * oldest unconsumed token is reported through lostOrderFix.
         */
        public void init(Activity _activity) {
            activityWeakReference =new WeakReference<>(_activity);
            // The list must be loaded before connecting, because the connection callback's
            // lostOrderFix reads it.
            initTokenlist();
            if (billingClient == null) {
                // purchasesUpdatedListener is set here, so every purchase made through this client
                // arrives there.
                billingClient = BillingClient.newBuilder(_activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
                _connection(new Runnable() {
                    @Override
                    public void run() {
                        lostOrderFix();
                    }
                });
            }


        }

        /**
         * Called on each disconnect: up to three reconnects are attempted, and none of them reruns
         * the token report that init passes to the first connection.
         */
        void _reconnection(){
            reconnectionCount += 1;
            // For example, the fourth disconnect makes the count 4, which skips the reconnect and
            // shows the toast.
            if (reconnectionCount > 3) {
                toast("Connection google play fail! check your network");
            }else {
                _connection(null);
            }
        }

        void toast(String msg) {
            if (activityWeakReference == null || activityWeakReference.get() == null) return;
            Toast.makeText(activityWeakReference.get(), msg, Toast.LENGTH_LONG).show();
        }

        /**
         * The callback runs only when setup returns OK; any other setup result is dropped, with
         * neither a retry nor a report.
         */
        void _connection(Runnable callbcak) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // isConnection is raised only on this OK path.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isConnection = true;
                        if (callbcak != null) callbcak.run();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    _reconnection();
                }
            });
        }

        /**
         * Fetches store details for the given ids and returns one JSON string through resultCall.
         * When product details are supported, each id is queried both as in-app and as
         * subscription. Otherwise the older SKU queries are used. If the feature check returns any
         * other code, or an exception occurs, resultCall is never called.
         */
        public void getGoodsInfo(final ArrayList<String> inAppSkuInfo, final CommonHandler<String> resultCall) {

            try {
                // PRODUCT_DETAILS decides between the current ProductDetails API and the older
                // SkuDetails API, for Play Store versions that lack it.
                BillingResult PRODUCT_DETAILS_Flag = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                if (PRODUCT_DETAILS_Flag.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<QueryProductDetailsParams.Product>  detailsParams = new ArrayList<>();
                    List<QueryProductDetailsParams.Product>   detailsParamsSubs = new ArrayList<>();
                    // Each id goes into both lists, because the caller does not say which type it
                    // is; ids that do not match a type simply come back absent.
                    for (String s : inAppSkuInfo) {
                        detailsParams.add(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(s)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build());
                        detailsParamsSubs.add(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(s)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build());
                    }
                    // Only the subscription result code is checked later; the in-app result code
                    // is ignored and its list is merged as returned.
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(detailsParams)
                                    .build();
                    // One query can't mix product types: the subscriptions are asked for after the in-app products.
                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            (inAppResult, inAppList) -> billingClient.queryProductDetailsAsync(
                            QueryProductDetailsParams.newBuilder().setProductList(detailsParamsSubs).build(),
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> subsList) {
                                    // The merge comes before the code check, so the raw fallback
                                    // below also includes the in-app items.
                                    List<ProductDetails> list = new ArrayList<>(inAppList);
                                    list.addAll(subsList);
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)  {


                                        JSONArray jsonArray = new JSONArray();

                                        for (ProductDetails productDetails:list){
                                            // Products with subscription offers produce one entry
                                            // per offer. For example, a subscription with two
                                            // offers yields two entries with the same productId
                                            // but different skuDetailsToken and basePlanId.
                                            if(productDetails.getSubscriptionOfferDetails() != null){
                                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                                                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails:subscriptionOfferDetailsList){
                                                    JSONObject json = new JSONObject();
                                                    json.put("description",productDetails.getDescription());
                                                    json.put("name",productDetails.getName());
                                                    json.put("productId",productDetails.getProductId());
                                                    json.put("sku",productDetails.getProductId());
                                                    json.put("type",productDetails.getProductType());
                                                    json.put("title",productDetails.getTitle());

                                                    // Price fields come from the first pricing phase;
                                                    // when an offer opens with a trial phase, its price
                                                    // is reported here. price_amount_micros is the
                                                    // amount times 1,000,000, so 4990000 means 4.99 in
                                                    // priceCurrencyCode.
                                                    List<ProductDetails.PricingPhase> list4 = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
                                                    // An offer with no pricing phases is still added,
                                                    // but without any price or offer fields.
                                                    if(list4.size() > 0) {
                                                        json.put("price",list4.get(0).getFormattedPrice());
                                                        json.put("price_amount_micros",list4.get(0).getPriceAmountMicros());
                                                        json.put("priceCurrencyCode",list4.get(0).getPriceCurrencyCode());
                                                        json.put("skuDetailsToken",subscriptionOfferDetails.getOfferToken());
                                                        json.put("basePlanId",subscriptionOfferDetails.getBasePlanId());
                                                        json.put("sub_product_id",subscriptionOfferDetails.getBasePlanId());
                                                    }
                                                    jsonArray.add(json);
                                                }
                                            }else {
                                                // In-app products carry a single one-time offer; a
                                                // product with neither kind of offer is left out.
                                                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                                    JSONObject json = new JSONObject();
                                                    json.put("description",productDetails.getDescription());
                                                    json.put("name",productDetails.getName());
                                                    json.put("productId",productDetails.getProductId());
                                                    json.put("sku",productDetails.getProductId());
                                                    json.put("type",productDetails.getProductType());
                                                    json.put("title",productDetails.getTitle());
                                                    json.put("price",oneTimePurchaseOfferDetails.getFormattedPrice());
                                                    json.put("price_amount_micros",oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                                    json.put("priceCurrencyCode",oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                                    jsonArray.add(json);
                                                }
                                            }
                                        }


                                        String result = JSON.toJSONString(jsonArray);
                                        resultCall.callbak(result);

                                    } else {
                                        // With a failed subscription query, the ProductDetails
                                        // objects are serialized by fastjson as they are, not
                                        // reshaped into the entry format above.
                                        String result = JSON.toJSONString(list);
                                        resultCall.callbak(result);
                                    }
                                }
                            }
                    ));

                }  else if (PRODUCT_DETAILS_Flag.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
                    // Older path: in-app SKUs first, then subscriptions, queried inside the first
                    // callback.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(inAppSkuInfo).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(
                            params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                    // resultCall is invoked only when both SKU queries return OK;
                                    // any other result leaves the caller without a reply.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                        params.setSkusList(inAppSkuInfo).setType(BillingClient.SkuType.SUBS);
                                        billingClient.querySkuDetailsAsync(
                                                params.build(),
                                                new SkuDetailsResponseListener() {
                                                    @Override
                                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list2) {
                                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                            // The subscription SKUs are appended to the in-app
                                                            // list, so the reply puts in-app items first.
                                                            list.addAll(list2);
                                                            String result = JSON.toJSONString(list);
                                                            resultCall.callbak(result);
                                                        }
                                                    }
                                                }
                                        );

                                    }
                                }
                            }
                    );


                }
            }catch (Exception e){
                // Errors are only logged; resultCall gets no error reply.
                Log.e("", "getGoodsInfo: ",e );
            }


        }

        /**
         * Buys a subscription for productId on the base plan planId. Owned subscriptions are
         * passed back through handlePurchase first, then the product is queried, and the billing
         * flow launches for any offer whose base plan matches. No reply is sent when no offer
         * matches or when the details query fails.
         */
        public void subscribe( final Activity activity,final String productId, final String planId, CommonHandler<String> callbcak) {

            this.buyResultHandler = callbcak;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            // Only the ProductDetails API is supported here; without it the caller gets -2 and the
            // method returns.
            BillingResult PRODUCT_DETAILS_Flag = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);

            if (PRODUCT_DETAILS_Flag.getResponseCode() == BillingClient.BillingResponseCode.OK) {



            }else {
                toast("subscribe PRODUCT_DETAILS Fail!! "+ PRODUCT_DETAILS_Flag.getResponseCode());
                buyResultHandler.callbak(_buildResultData(-2, String.format("isFeatureSupported PRODUCT_DETAILS Fail!! code:%s",PRODUCT_DETAILS_Flag.getResponseCode())));
                return;
            }





            //        restore subs
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,  List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list !=null) {
                        for(Purchase purchase:list) {
                            handlePurchase(purchase);
                        }
                    }

                }
            });
            // Restored purchases reach handlePurchase, and so buyResultHandler, which was just set
            // to this call's handler.
            ImmutableList productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
            );
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)  {
                                // An empty product list is reported as code 1, logged to Firebase
                                // as pay_fail and shown in a toast.
                                if(productDetailsList.size() > 0){
                                    for (ProductDetails productDetails : productDetailsList){
                                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                                        // A product with an empty offer list stops the whole
                                        // response with code 1.
                                        if(subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.size() ==0){
                                            if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(1,"launch Billing Flow Fail!!  getSubscriptionOfferDetails size == 0"));
                                            return;
                                        }
                                        for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails:subscriptionOfferDetailsList){
                                            // Matching is by base plan id only, and every matching
                                            // offer gets its offer token passed to
                                            // launchBillingFlow.
                                            if(subscriptionOfferDetails.getBasePlanId().equals(planId)){
                                                 ImmutableList productDetailsParamsList =
                                                        ImmutableList.of(
                                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                        .setProductDetails(productDetails)
                                                                        // Get the offerToken of the selected offer
                                                                        .setOfferToken(subscriptionOfferDetails.getOfferToken())
                                                                        .build()
                                                        );

                                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                        .setProductDetailsParamsList(productDetailsParamsList)
                                                        .build();
                                                // The synchronous response code only covers the
                                                // launch; the purchase result itself comes later in
                                                // purchasesUpdatedListener.
                                                int co = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                                                if (co != BillingClient.BillingResponseCode.OK){
                                                    if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(1,String.format("launch Billing Flow Faile!! code:%s",co)));
                                                    if (mFirebaseAnalytics != null) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("msg", String.format("launch Billing Flow Fail!! code:%s", co));
                                                        mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                                    }
                                                }
                                            }

                                        }

                                    }
                                }else {
                                    if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(1,"launch Billing Flow Fail!!  productDetailsList size == 0"));
                                    if (mFirebaseAnalytics != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("msg", "launch Billing Flow Fail!!  productDetailsList size == 0");
                                        mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                    }
                                    Toast.makeText(activity,"productDetailsList list is NULL!",Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    }
            );

        }


        /**
         * Types 1 and 4 are in-app purchases; every other type buys the product as a subscription
         * using its first offer. orderid must read "productId:::serverOrderId", for example
         * "gem_100:::A123"; without the separator result[1] throws ArrayIndexOutOfBoundsException.
         */
        public void launchBillingFlow(final Activity activity, final String orderid,final int type,CommonHandler<String> callbcak) {
            // The in-app variant installs the handler and parses orderid itself.
            if (type ==1 || type ==4) {
                launchBillingFlow(activity,orderid,callbcak);
            }else {
                this.buyResultHandler = callbcak;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                // Splits the combined id: the store product id comes first, and the game's own
                // order id, stored in yyOrderId, comes second.
                String[] result = orderid.split(":::");
                String productId = result[0];
                // Static and shared across all flows, so a purchase completed later is recorded
                // with the order id of the latest request.
                AdManager.GooglePay.yyOrderId = result[1];
                Log.d("LIUPAY", "00000000000000000000000000000");
                BillingResult PRODUCT_DETAILS_Flag = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                Log.d("LIUPAY", "PRODUCT_DETAILS code "+PRODUCT_DETAILS_Flag.getResponseCode());
                // Unlike the in-app path, this subscription path does not restore owned purchases
                // before a ProductDetails launch.
                if (PRODUCT_DETAILS_Flag.getResponseCode() == BillingClient.BillingResponseCode.OK)  {

                    Log.d("LIUPAY", "");
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId(productId)
                                                            .setProductType(BillingClient.ProductType.SUBS)
                                                            .build()))
                                    .build();
                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                    Log.d("LIUPAY", "onProductDetailsResponse   list.size() "+list.size());
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (list.size() > 0) {
                                            ProductDetails productDetails = list.get(0);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The first offer of the first returned product is
                                                    // chosen, with no base-plan matching.
                                                    String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                                    ImmutableList productDetailsParamsList =
                                                            ImmutableList.of(
                                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                            .setProductDetails(productDetails)
                                                                            // the first offer of the subscription is used
                                                                            .setOfferToken(offerToken)
                                                                            .build()
                                                            );

                                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                            .setProductDetailsParamsList(productDetailsParamsList)
                                                            .build();
                                                    Log.d("LIUPAY", "=================> billingClient.launchBillingFlow  <=================");
                                                    int co = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                                                    if (co != BillingClient.BillingResponseCode.OK) {
                                                        if (buyResultHandler != null)
                                                            buyResultHandler.callbak(_buildResultData(1, String.format("launch Billing Flow Faile!! code:%s", co)));
                                                        if (mFirebaseAnalytics != null) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("msg", String.format("launch Billing Flow Faile!! code:%s", co));
                                                            mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                                        }
                                                    }
                                                }
                                            });

                                        } else {
                                            if (buyResultHandler != null)
                                                buyResultHandler.callbak(_buildResultData(1, "launch Billing Flow Fail!!  sku size == 0"));
                                            if (mFirebaseAnalytics != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("msg", "launch Billing Flow Fail!!  sku size == 0");
                                                mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                            }
                                            Toast.makeText(activity, "sku list is NULL!", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        // A non-OK details query reports -2 to the caller.
                                        buyResultHandler.callbak(_buildResultData(-2, String.format("launchBillingFlow Fail!! code:%s", billingResult.getResponseCode())));
                                    }

                                }
                            }
                    );


                } else  {
                    // Older SKU path used when the Play Store lacks product details; the first
                    // matching SUBS SKU is launched.
                    if(PRODUCT_DETAILS_Flag.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {

                        billingClient.queryPurchasesAsync(productId, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult,  List<Purchase> list) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list !=null) {
                                    for(Purchase purchase:list) {
                                        handlePurchase(purchase);
                                    }
                                }

                            }
                        });

                        Log.d("LIUPAY", "999999999999999999999999999999999999");
                        List<String> skuList = new ArrayList<>();
                        skuList.add(productId);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        // The SKU type is SUBS, in line with the subscription branch of the
                        // ProductDetails path.
                        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            if (skuDetailsList.size() > 0) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                                .setSkuDetails(skuDetailsList.get(0))
                                                                .build();
                                                        Log.d("LIUPAY", "=================> billingClient.launchBillingFlow  <=================");
                                                        int co = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                                                        if (co != BillingClient.BillingResponseCode.OK) {
                                                            if (buyResultHandler != null)
                                                                buyResultHandler.callbak(_buildResultData(1, String.format("launch Billing Flow Faile!! code:%s", co)));
                                                            if (mFirebaseAnalytics != null) {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("msg", String.format("launch Billing Flow Faile!! code:%s", co));
                                                                mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                                            }
                                                        }
                                                    }
                                                });

                                            } else {
                                                if (buyResultHandler != null)
                                                    buyResultHandler.callbak(_buildResultData(1, "launch Billing Flow Fail!!  sku size == 0"));
                                                if (mFirebaseAnalytics != null) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("msg", "launch Billing Flow Fail!!  sku size == 0");
                                                    mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                                }
                                                Toast.makeText(activity, "sku list is NULL!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                        );
                    }else {
                        // Any code other than OK or FEATURE_NOT_SUPPORTED ends the request with
                        // -2.
                        toast("isFeatureSupported SUBSCRIPTIONS Fail!! "+ PRODUCT_DETAILS_Flag.getResponseCode());
                        this.buyResultHandler.callbak(_buildResultData(-2, String.format("isFeatureSupported SUBSCRIPTIONS Fail!! code:%s",PRODUCT_DETAILS_Flag.getResponseCode())));

                    }
                }
            }
        }


        /**
         * Game order id attached to each token record in handlePurchase; set by the last
         * launchBillingFlow call.
         */
        private static String yyOrderId = "";
        /**
         * In-app purchase. It restores owned in-app purchases, then looks up productId and
         * launches the flow on the UI thread. orderid must read "productId:::serverOrderId", or
         * the split throws.
         */
        public void launchBillingFlow(final Activity activity, final String orderid,CommonHandler<String> callbcak) {
            Log.d("LIUPAY", "00000000000000000000000000000");
            this.buyResultHandler = callbcak;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            // For example "coin_pack:::9001" gives productId "coin_pack" and yyOrderId "9001".
            String[] result = orderid.split(":::");
            String productId = result[0];
            yyOrderId = result[1];
            Log.d("LIUPAY", "111111111111111111111111111111   orderid: "+productId);

            BillingResult PRODUCT_DETAILS_Flag = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
            if (PRODUCT_DETAILS_Flag.getResponseCode() == BillingClient.BillingResponseCode.OK)  {


                Log.d("LIUPAY", "");
                // Owned but unconsumed in-app items are run through handlePurchase first; each is
                // reported as a success to the handler just installed and recorded with the
                // current yyOrderId. Play refuses to sell an in-app item again while it is owned,
                // so these must be consumed first.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list !=null) {
                            for(Purchase purchase:list) {
                                handlePurchase(purchase);
                            }
                        }

                    }
                });
                ImmutableList productList = ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                                Log.d("LIUPAY", "1-2222222222222222222222222   code: "+billingResult.getResponseCode() + " size:"+list.size());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)  {
                                    if(list.size() > 0){

                                        ProductDetails productDetails = list.get(0);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // In-app products need no offer token, so the
                                                // details object alone is enough.
                                                ImmutableList productDetailsParamsList =
                                                        ImmutableList.of(
                                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                        .setProductDetails(productDetails)
                                                                        .build()
                                                        );

                                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                        .setProductDetailsParamsList(productDetailsParamsList)
                                                        .build();
                                                Log.d("LIUPAY", "=================> billingClient.launchBillingFlow  <=================");
                                                int co = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                                                if (co != BillingClient.BillingResponseCode.OK){
                                                    if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(1,String.format("launch Billing Flow Faile!! code:%s",co)));
                                                    if (mFirebaseAnalytics != null) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("msg", String.format("launch Billing Flow Faile!! code:%s", co));
                                                        mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                                    }
                                                }
                                            }
                                        });

                                    }else {
                                        if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(1,"launch Billing Flow Fail!!  sku size == 0"));
                                        if (mFirebaseAnalytics != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("msg", "launch Billing Flow Fail!!  sku size == 0");
                                            mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                        }
                                        Toast.makeText(activity,"sku list is NULL!",Toast.LENGTH_LONG).show();
                                    }

                                }else {
                                    // A failed details query is reported as -2.
                                    buyResultHandler.callbak(_buildResultData(-2, String.format("launchBillingFlow Fail!! code:%s",billingResult.getResponseCode())));
                                }
                            }
                        }
                );


            }else{
                // Older SKU path: restores purchases, then looks up productId as an INAPP SKU. An
                // empty SKU list reports code 1 without a toast here.
                if(PRODUCT_DETAILS_Flag.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {

                    Log.d("LIUPAY", "");
                    billingClient.queryPurchasesAsync(productId, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,  List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list !=null) {
                                for(Purchase purchase:list) {
                                    handlePurchase(purchase);
                                }
                            }

                        }
                    });
                    List<String> skuList = new ArrayList<String>();
                    skuList.add(productId);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // SKU type INAPP matches the ProductDetails branch above.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    Log.d("LIUPAY", "");
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(
                                        BillingResult billingResult,
                                        final List<SkuDetails> skuDetailsList) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        Log.d("LIUPAY", "2-333333333333333333333333333333   "+skuDetailsList.size());
                                        if(skuDetailsList.size() > 0){
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                            .setSkuDetails(skuDetailsList.get(0))
                                                            .build();
                                                    Log.d("LIUPAY", "=================> billingClient.launchBillingFlow  <=================");
                                                    int co = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                                                    if (co != BillingClient.BillingResponseCode.OK){
                                                        if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(1,String.format("launch Billing Flow Faile!! code:%s",co)));
                                                        if (mFirebaseAnalytics != null) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("msg", String.format("launch Billing Flow Faile!! code:%s", co));
                                                            mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                                        }
                                                    }
                                                }
                                            });

                                        }else {
                                            if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(1,"launch Billing Flow Fail!!  sku size == 0"));
                                            if (mFirebaseAnalytics != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("msg", "launch Billing Flow Fail!!  sku size == 0");
                                                mFirebaseAnalytics.logEvent("pay_fail", bundle);
                                            }
                                        }
                                    }
                                }
                            }
                    );

                }else {
                    toast("isFeatureSupported PRODUCT_DETAILS Fail!! "+ PRODUCT_DETAILS_Flag.getResponseCode());
                    buyResultHandler.callbak(_buildResultData(-2, String.format("isFeatureSupported PRODUCT_DETAILS Fail!! code:%s",PRODUCT_DETAILS_Flag.getResponseCode())));
                }
            }
        }


        /**
         * Central result sink for purchases started by this client. OK results go to
         * handlePurchase, a cancel reports -1, and any other code is reported as is.
         * ITEM_ALREADY_OWNED first sends the oldest unconsumed token to orderlostHandler.
         */
        PurchasesUpdatedListener purchasesUpdatedListener  = new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // A null purchase list with OK is ignored and nothing is reported.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(-1,"Cancel"));
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // The owned item is likely one this app never consumed, so the oldest stored
                    // token is offered to orderlostHandler before the error goes to the caller.
                    lostOrderFix();
                    if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(billingResult.getResponseCode(),"Other error!"));
                } else {
                    if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(billingResult.getResponseCode(),"Other error!"));
                }


            }
        };



        /**
         * Only PURCHASED items are handled; pending ones are left alone. Order of steps: report
         * success with the token, log pay_success, store {orderid, token} and persist it, then
         * consume. If the consume fails or the app stops first, the record stays and is handed out
         * again at the next init.
         */
        void handlePurchase(Purchase purchase) {
            // Pending purchases neither report nor consume, so the caller hears nothing for them
            // here.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderid",AdManager.GooglePay.yyOrderId);
                jsonObject.put("token",purchase.getPurchaseToken());
                // Success is reported before the consume finishes, so the caller gets the token
                // even when the consume later fails.
                if (buyResultHandler != null) buyResultHandler.callbak(_buildResultData(0,"Pay successfully",purchase.getPurchaseToken()));
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "Pay successfully");
                    mFirebaseAnalytics.logEvent("pay_success", bundle);
                }
                // Persisting before consumeAsync means the token survives a crash during the
                // consume.
                tokenlsit.add(jsonObject);
                saveLostOrderTokenInfo();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            checkGooleToken(outToken);
                        }
                    }
                };
                // Consuming lets the same in-app product be bought again; on OK the stored record
                // is removed.
                billingClient.consumeAsync(consumeParams,listener);

            }
        }

        /**
         * Drops the record whose token was just consumed and saves the list again. The break is
         * required: removing from the list inside the for-each loop would throw
         * ConcurrentModificationException on the next step.
         */
        private void checkGooleToken(String outToken){
            for (JSONObject jsonObject:tokenlsit){
                if(jsonObject.getString("token").equals(outToken)){
                    tokenlsit.remove(jsonObject);
                    saveLostOrderTokenInfo();
                    // Only the first match is removed, so a duplicated token would leave a second
                    // record behind.
                    break;
                }
            }
        }
        /**
         * Persists the whole list as a fastjson array string. With no live activity nothing is
         * written, and the in-memory change is lost on restart.
         */
        private void saveLostOrderTokenInfo() {
            if (activityWeakReference != null && activityWeakReference.get() != null) {
                Activity activity = activityWeakReference.get();
                SharedPreferences preferences = activity.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String listStr = JSON.toJSONString(tokenlsit);
                editor.putString("tokenlist", listStr);
                editor.apply();
            }
        }

        /**
         * Replaces the in-memory list with the saved one. A missing or empty entry yields an empty
         * list, and with no live activity the current list is kept.
         */
        private void initTokenlist() {
            if (activityWeakReference != null && activityWeakReference.get() != null) {
                Activity activity = activityWeakReference.get();
                SharedPreferences preferences = activity.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
                String listStr = preferences.getString("tokenlist","");
                // TextUtils.isEmpty treats both null and "" as empty, so a first run starts with
                // an empty list.
                if (!TextUtils.isEmpty(listStr)) {
                    JSONArray jsonArray = JSON.parseArray(listStr);
                    tokenlsit.clear();
                    for(int i=0;i<jsonArray.size();i++){
                        tokenlsit.add(jsonArray.getJSONObject(i));
                    }
                }else {
                    tokenlsit = new ArrayList<>();
                }
            }
        }

        /**
         * Hands only the oldest record to orderlostHandler, as a JSON string such as
         * {"orderid":"A123","token":"..."}. If no handler is registered, nothing happens and the
         * record stays.
         */
        private void lostOrderFix(){
            if (tokenlsit.size() > 0) {
                JSONObject fixjsonObject = tokenlsit.get(0);
                if (orderlostHandler != null){
                    orderlostHandler.callbak(fixjsonObject.toJSONString());
                }
            }
        }


        /**
         * Consumes the oldest stored token, the same record lostOrderFix handed out, and removes
         * it once the consume returns OK. The next record is offered only at the next init or
         * ITEM_ALREADY_OWNED.
         */
        public void notificationLostOrderCheckOver(){

            if (tokenlsit.size() > 0) {
                final JSONObject fixjsonObject = tokenlsit.get(0);
                ConsumeResponseListener listener2 = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            checkGooleToken(outToken);
                        }
                    }
                };
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(fixjsonObject.getString("token"))
                                .build();
                billingClient.consumeAsync(consumeParams,listener2);

            }
        }

    }


    /**
     * Receives unconsumed purchase records from lostOrderFix; it must be registered before
     * initSDK's connection completes to hear the startup report.
     */
    public static CommonHandler<String> orderlostHandler;
    public static void registerLostOrderHandler(CommonHandler<String> callbak) {
        orderlostHandler = callbak;
    }

    /**
     * Single-method callback used for ad results (Integer) and billing results (JSON String).
     */
    public interface CommonHandler<T> {
        void callbak(T arg);
    }
    /**
     * Billing entry point; must be called before pay, subscribe, getGoodsInfo or
     * notificationLostOrderCheckOver, which all use the client built here.
     */
    public static void initSDK(Activity activity) {
        GooglePay.getInstance().init(activity);
    }

    /**
     * In-app purchase; orderid uses the "productId:::serverOrderId" form.
     */
    public static void pay(final Activity activity, final String orderid , CommonHandler<String> callbcak) {
        GooglePay.getInstance().launchBillingFlow(activity,orderid,callbcak);

    }
    /**
     * The type picks in-app (1 or 4) or subscription (any other value).
     */
    public static void pay(final Activity activity, final String orderid,final int type,CommonHandler<String> callbcak) {
        GooglePay.getInstance().launchBillingFlow(activity,orderid,type,callbcak);
    }
    /**
     * Subscription on a named base plan; the reply arrives through callbcak and
     * purchasesUpdatedListener.
     */
    public static void subscribe(final Activity activity,String subProductId,String subPlanId,CommonHandler<String> callbcak) {
        GooglePay.getInstance().subscribe(activity,subProductId,subPlanId,callbcak);
    }
    /**
     * Called after the game has handled a record from orderlostHandler, so that record's token is
     * consumed and removed.
     */
    public static void notificationLostOrderCheckOver() {
        GooglePay.getInstance().notificationLostOrderCheckOver();
    }
    /**
     * Catalog lookup; the reply is a JSON array string through resultCall, or no reply at all on
     * the failure paths described in GooglePay.getGoodsInfo.
     */
    public static void getGoodsInfo(final ArrayList<String> sku, CommonHandler<String> resultCall) {
        GooglePay.getInstance().getGoodsInfo(sku,resultCall);
    }


    /**
     * Callbacks from the custom cross-promotion views; in this class onAdError and onAdClose clear
     * the matching show flag, and onAdShow does nothing.
     */
    public interface AdStatusListener {
        void onAdShow();

        void onAdError();

        void onAdClose();
    }
}
