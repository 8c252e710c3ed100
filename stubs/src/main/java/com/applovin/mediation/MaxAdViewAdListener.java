// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// Callbacks of an ad view; the blank ad never expands or collapses.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
