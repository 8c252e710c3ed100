// Stand-in for a native loader library this machine doesn't have: init does nothing but log.
package com.file;

import android.content.Context;
import android.util.Log;

public class SFclass {
    private SFclass() {
    }

    public static void init(Context context, String fileName, int mode, boolean flag) {
        Log.d("SFclassStub", "init " + fileName + " " + mode + " " + flag + " (no-op)");
    }
}
