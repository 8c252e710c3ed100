// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// An app-open ad filled at once with a blank ad; every callback is posted to the main thread.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.StubAdNetwork;

public class MaxAppOpenAd {

    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad; // the loaded blank ad, null when none is ready

    public MaxAppOpenAd(String adUnitId, AppLovinSdk sdk) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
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
        final MaxAd loaded = new MaxAd(adUnitId, MaxAdFormat.APP_OPEN);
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
                        listener.onAdDisplayFailed(new MaxAd(adUnitId, MaxAdFormat.APP_OPEN), StubAdNetwork.notReadyError());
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
                listener.onAdHidden(shown);
            }
        });
    }
}
