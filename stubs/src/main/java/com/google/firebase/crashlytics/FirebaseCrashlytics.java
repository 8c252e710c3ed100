// Stand-in for Firebase Crashlytics: reports nothing; the collection switch is only logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Real Crashlytics stores this setting across launches, but nothing is stored here.
        Log.d("FirebaseCrashlyticsStub", "setCrashlyticsCollectionEnabled " + enabled);
    }
}
