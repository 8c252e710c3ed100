// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// A blank ad: its ad unit id and format.
package com.applovin.mediation;

/**
 * MaxAd is an interface in the MAX SDK.
 */
public class MaxAd {

    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }
}
