// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// Loads a blank native ad: posts onNativeAdLoaded to the main thread with a MaxNativeAdView
// holding one plain solid-colour view.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.StubAdNetwork;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (StubAdNetwork.takeFailNextLoad()) {
            StubAdNetwork.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onNativeAdLoadFailed(adUnitId, StubAdNetwork.noFillError());
                }
            });
            return;
        }
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
        StubAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // Holds only a grey view here; the MAX SDK renders the loaded ad's assets into its
                // native view.
                MaxNativeAdView nativeAdView = new MaxNativeAdView(context);
                View blank = new View(context);
                blank.setBackgroundColor(Color.LTGRAY);
                nativeAdView.addView(blank, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                listener.onNativeAdLoaded(nativeAdView, ad);
            }
        });
    }

    /** A blank ad holds nothing to release. */
    public void destroy(MaxAd ad) {
    }

    /** A destroyed loader delivers nothing more. */
    public void destroy() {
        listener = null;
    }
}
