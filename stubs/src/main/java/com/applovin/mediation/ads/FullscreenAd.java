// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// What the full-screen ads share: filled at once with a blank ad; every callback is posted to
// the main thread.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.StubAdNetwork;

abstract class FullscreenAd {

    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAd ad; // the loaded blank ad, null when none is ready

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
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
        final MaxAd loaded = new MaxAd(adUnitId, format);
        // isReady is true at once, before onAdLoaded runs; the MAX SDK waits for the network.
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
        StubAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (shown == null) {
                    listener.onAdDisplayFailed(new MaxAd(adUnitId, format), StubAdNetwork.notReadyError());
                    return;
                }
                // Hidden right after display; the MAX SDK hides when the user closes the ad.
                listener.onAdDisplayed(shown);
                onWatched(shown);
                listener.onAdHidden(shown);
            }
        });
    }

    /** Between display and hide: what the user did with the ad. */
    void onWatched(MaxAd ad) {
    }
}
