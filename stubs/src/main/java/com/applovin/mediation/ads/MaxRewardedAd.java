// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// A rewarded ad (one per ad unit) filled at once with a blank ad that always rewards;
// every callback is posted to the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.StubAdNetwork;

public class MaxRewardedAd {

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd ad; // the loaded blank ad, null when none is ready

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        synchronized (StubAdNetwork.class) {
            MaxRewardedAd rewardedAd = StubAdNetwork.REWARDED_ADS.get(adUnitId);
            if (rewardedAd == null) {
                rewardedAd = new MaxRewardedAd(adUnitId);
                StubAdNetwork.REWARDED_ADS.put(adUnitId, rewardedAd);
            }
            return rewardedAd;
        }
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (StubAdNetwork.takeFailNextLoad()) {
            StubAdNetwork.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onAdLoadFailed(adUnitId, StubAdNetwork.noFillError());
                }
            });
            return;
        }
        final MaxAd loaded = new MaxAd(adUnitId, MaxAdFormat.REWARDED);
        ad = loaded;
        StubAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        final MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            StubAdNetwork.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdDisplayFailed(new MaxAd(adUnitId, MaxAdFormat.REWARDED), StubAdNetwork.notReadyError());
                    }
                }
            });
            return;
        }
        StubAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onAdDisplayed(shown);
                listener.onRewardedVideoStarted(shown);
                listener.onRewardedVideoCompleted(shown);
                listener.onUserRewarded(shown, new MaxReward("coin", 1));
                listener.onAdHidden(shown);
            }
        });
    }
}
