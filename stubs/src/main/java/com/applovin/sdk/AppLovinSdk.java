// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// One shared SDK instance; initializeSdk marks it initialized and calls the listener at once.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private boolean initialized;

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return getInstance(context);
    }

    public static AppLovinSdk getInstance(Context context) {
        synchronized (StubAdNetwork.class) {
            if (StubAdNetwork.sdk == null) {
                StubAdNetwork.sdk = new AppLovinSdk();
            }
            return StubAdNetwork.sdk;
        }
    }

    public void setMediationProvider(String mediationProvider) {
        // nothing to mediate: every request gets a blank ad
    }

    public void initializeSdk(SdkInitializationListener listener) {
        initialized = true;
        if (listener != null) {
            // Called synchronously here; the MAX SDK calls back later, once initialization
            // completes.
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
