package com.bradero.lib;

import android.opengl.GLSurfaceView;

/**
 * The game's GL view: an OpenGL ES 2.0 surface drawn by GF2Renderer, with the text field that
 * serves the renderer as its text input target.
 */
public class GF2GLSurfaceView extends GLSurfaceView {
    private GF2EditText m_textField = null;

    public GF2GLSurfaceView(GF2Activity activity) {
        super(activity);
        // Must come before setRenderer, which creates the surface for OpenGL ES 2.0.
        setEGLContextClientVersion(2);
    }

    public void setGF2Renderer(GF2Renderer renderer) {
        // setRenderer may be called only once per view, and it starts the render thread.
        setRenderer(renderer);
    }

    public void setTextField(GF2EditText textField) {
        m_textField = textField;
    }
}
