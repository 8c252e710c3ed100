// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// The view of a native ad; the loader puts one plain solid-colour view in it.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {

    public MaxNativeAdView(Context context) {
        super(context);
    }
}
