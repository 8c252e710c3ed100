/*
 * The GLSurfaceView renderer of one view. Each callback runs on that view's GL thread and forwards
 * to the engine with _id, so the engine can tell views apart.
 */
package com.norvivik.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands each surface event and frame of one view to the engine, by _id.
 */
public class EgretRenderer implements GLSurfaceView.Renderer {

    /**
     * Must be set to the engine's id for the view before the surface is created, since every
     * native call passes it.
     */
    public int _id;

    public void showFPS() {
        nativeShowFPS(_id);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs again whenever the GL context is recreated, for example after a pause.
        nativeOnSurfaceCreated(_id);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Passes the surface size in pixels.
        nativeOnSurfaceChanged(_id, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Called once per frame on the GL thread.
        nativeRender(_id);
    }

    // ===========================================================
    // Native Functions
    // ===========================================================

    public static native void init_native_engine(int width, int height);
    private static native void nativeShowFPS(int id);
    private static native void nativeOnSurfaceCreated(int id);
    private static native void nativeOnSurfaceChanged(int id, int width, int height);
    private static native void nativeRender(int id);
}
