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

public class MaxRewardedAd extends FullscreenAd {

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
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

    @Override
    void onWatched(MaxAd ad) {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        rewardedListener.onRewardedVideoStarted(ad);
        rewardedListener.onRewardedVideoCompleted(ad);
        // A fixed reward here; in the MAX SDK label and amount come from the ad unit's settings.
        rewardedListener.onUserRewarded(ad, new MaxReward("coin", 1));
    }
}
