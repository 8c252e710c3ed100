// Stands for the native game engine, which these machines don't have. It does no rendering: it
// keeps the screen size the engine was started with and ignores surface events and frames.
package com.norvivik.lib.engine;

import com.norvivik.lib.EgretRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Serves the natives of EgretRenderer. The size is 0 x 0 until init_native_engine.
 */
@Implements(value = EgretRenderer.class, isInAndroidSdk = false)
public class ShadowEgretRenderer {

    private static volatile int width = 0;
    private static volatile int height = 0;

    @Resetter
    public static void reset() {
        width = 0;
        height = 0;
    }

    @Implementation
    protected static void init_native_engine(int w, int h) {
        width = w;
        height = h;
    }

    @Implementation
    protected static void nativeShowFPS(int id) {
    }

    @Implementation
    protected static void nativeOnSurfaceCreated(int id) {
    }

    @Implementation
    protected static void nativeOnSurfaceChanged(int id, int w, int h) {
    }

    @Implementation
    protected static void nativeRender(int id) {
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
