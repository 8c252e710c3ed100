// Stand-in for the Singular attribution SDK: sends nothing. init records that it was called
// (read by tests through isInitialized()); the activity callbacks only log.
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

public class Singular {
    private static final String TAG = "SingularStub";
    private static boolean initialized;

    private Singular() {
    }

    public static void init(Context context, SingularConfig config) {
        // Ignores both arguments, unlike the real SDK's init.
        initialized = true;
        Log.d(TAG, "init");
    }

    public static void onActivityResumed() {
        Log.d(TAG, "onActivityResumed");
    }

    public static void onActivityPaused() {
        Log.d(TAG, "onActivityPaused");
    }

    // For tests.
    public static boolean isInitialized() {
        return initialized;
    }
}
