// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// Callbacks of a rewarded ad, called on the main thread.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onUserRewarded(MaxAd ad, MaxReward reward);

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);
}
