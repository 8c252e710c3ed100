// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// Stand-in only (no such class in the real SDK): the shared state of the blank ad network,
// the hooks tests call (failNextLoad, reset) and small helpers the other stand-in classes use.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;

public final class StubAdNetwork {

    /** Error code reported when a load fails (no fill). */
    public static final int NO_FILL = 204;
    /** Error code reported when showAd is called without a ready ad. */
    public static final int NOT_READY = -1;

    /** One rewarded ad per ad unit id, for MaxRewardedAd.getInstance. */
    public static final Map<String, MaxRewardedAd> REWARDED_ADS = new HashMap<>();

    static AppLovinSdk sdk;
    private static boolean failNextLoad;

    private StubAdNetwork() {
    }

    /** Test hook: the next loadAd of any kind reports a load failure instead of loading, once. */
    public static synchronized void failNextLoad() {
        failNextLoad = true;
    }

    /** Test hook: clears the failure flag and the shared instances. */
    public static synchronized void reset() {
        failNextLoad = false;
        sdk = null;
        REWARDED_ADS.clear();
    }

    /** Returns true, and clears the flag, if this load must fail. */
    public static synchronized boolean takeFailNextLoad() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    /** Runs the callback later on the main thread, whatever thread calls. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static MaxError noFillError() {
        return new MaxError(NO_FILL, "No fill");
    }

    public static MaxError notReadyError() {
        return new MaxError(NOT_READY, "Ad not ready");
    }
}
