// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// A banner view: loadAd fills it with one plain solid-colour view and posts onAdLoaded, then
// onAdDisplayed, to the main thread; destroy empties it and stops reporting.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.StubAdNetwork;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) return;
        if (StubAdNetwork.takeFailNextLoad()) {
            StubAdNetwork.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && listener != null) listener.onAdLoadFailed(adUnitId, StubAdNetwork.noFillError());
                }
            });
            return;
        }
        removeAllViews();
        View blank = new View(getContext());
        blank.setBackgroundColor(Color.LTGRAY);
        addView(blank, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
        StubAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                listener.onAdLoaded(ad);
                if (destroyed) return;
                // Called for banners here; the MAX SDK reserves onAdDisplayed for full-screen ads.
                listener.onAdDisplayed(ad);
            }
        });
    }

    public void startAutoRefresh() {
        // the blank ad never changes, so there is nothing to refresh
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
