// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// SDK settings: nothing to set, the blank ad network takes none.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    public AppLovinSdkSettings(Context context) {
    }
}
