// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// The configuration handed to SdkInitializationListener; it holds nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
