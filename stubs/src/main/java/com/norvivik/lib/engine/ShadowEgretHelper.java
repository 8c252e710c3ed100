// Stands for the native game engine, which these machines don't have. It does no rendering: it
// only keeps whether the engine was told to pause.
package com.norvivik.lib.engine;

import com.norvivik.lib.EgretHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Serves the natives of EgretHelper. The engine counts as not paused until told to pause.
 */
@Implements(value = EgretHelper.class, isInAndroidSdk = false)
public class ShadowEgretHelper {

    private static volatile boolean paused = false;

    @Resetter
    public static void reset() {
        paused = false;
    }

    @Implementation
    protected static void nativeOnResume() {
        paused = false;
    }

    @Implementation
    protected static void nativeOnPause() {
        paused = true;
    }

    public static boolean isPaused() {
        return paused;
    }
}
