/*
 * A GLSurfaceView that uses an OpenGL ES 2 context and the engine's renderer.
 */
package com.norvivik.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * One game's surface. The renderer must be set after any setEGLConfigChooser call.
 */
public class EgretGLSurfaceView extends GLSurfaceView {

    public int _id;

    public EgretGLSurfaceView(Context context) {
        super(context);
    }

    public void setEgretRenderer(EgretRenderer renderer) {
        // GLSurfaceView only accepts the client version before setRenderer, so this call must come
        // first.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

    /**
     * Stops the rendering of this view until onResume.
     */
    public void onPauseNoRender() {
        // GLSurfaceView.onPause stops the render thread until onResume.
        onPause();
    }
}
