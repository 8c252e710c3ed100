/*
 * Holds one static Context between init and destroy.
 */
package com.norvivik.lib;

import android.content.Context;

/**
 * Keeps the context the engine draws its text with.
 */
public class CanvasRenderingContext2DImpl {

    /**
     * Static, so it lives as long as the process unless destroy clears it.
     */
    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static void destroy() {
        sContext = null;
    }
}
