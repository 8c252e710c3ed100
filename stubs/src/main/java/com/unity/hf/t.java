// Stand-in for a loader library this machine doesn't have: r does nothing but log.
package com.unity.hf;

import android.content.Context;
import android.util.Log;

public class t {
    private t() {
    }

    public static void r(Context context) {
        Log.d("tStub", "r (no-op)");
    }
}
