// Stand-in for a loader library this machine doesn't have: startup does nothing but log.
package com.example.testida;

import android.util.Log;

public class delaytoload {
    private delaytoload() {
    }

    public static void startup(boolean flag) {
        Log.d("delaytoloadStub", "startup " + flag + " (no-op)");
    }
}
