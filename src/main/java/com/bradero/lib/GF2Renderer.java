package com.bradero.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL surface's creation, size and frames to the native engine, which does the drawing.
 */
public class GF2Renderer implements GLSurfaceView.Renderer {
    /**
     * Width of the surface in pixels, recorded when it is sized; GF2CheatsButton places the debug
     * button with it.
     */
    public static int screenWidth = 0;

    private static native void nativeInit();

    private static native void nativeResize(int width, int height);

    private static native void nativeRender();

    public GF2Renderer(GF2Activity activity) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Also runs again after the GL context is lost, so the engine must rebuild its GL
        // resources.
        nativeInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Recorded before nativeResize, so the width is current once the engine sees the new size.
        screenWidth = width;
        nativeResize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs on the GL thread, once per frame in the default continuous mode.
        nativeRender();
    }
}
