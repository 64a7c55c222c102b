package com.meldetra.koilivewallpaper;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Sets up EGL for the render thread: display, config, context and the window surface it draws to.
 * Every method runs on the render thread.
 */
public class EglHelper {
    /**
     * The chosen config, handed to the renderer when the surface is created.
     */
    public EGLConfig config;
    private EGL10 egl;
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface surface;

    /**
     * Opens the default display and creates a context for a config with the given sizes.
     */
    public void initialize(int red, int green, int blue, int alpha, int depth, int stencil) {
        egl=(EGL10)EGLContext.getEGL();
        display=egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The array receives the EGL major and minor version, which nothing reads.
        egl.eglInitialize(display, new int[2]);

        // Key-value pairs ended by EGL_NONE; each size is a minimum in bits, so a config with more
        // bits may be chosen.
        int attributes[]={
            EGL10.EGL_RED_SIZE, red,
            EGL10.EGL_GREEN_SIZE, green,
            EGL10.EGL_BLUE_SIZE, blue,
            EGL10.EGL_ALPHA_SIZE, alpha,
            EGL10.EGL_DEPTH_SIZE, depth,
            EGL10.EGL_STENCIL_SIZE, stencil,
            EGL10.EGL_NONE};
        // Only the first matching config is taken; the match count lands in an array nobody reads.
        EGLConfig configs[]=new EGLConfig[1];
        egl.eglChooseConfig(display, attributes, configs, 1, new int[1]);
        config=configs[0];

        // No shared context and no attribute list, so the context gets EGL's defaults, which means
        // GL ES 1.x.
        context=egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
    }

    /**
     * (Re)creates the window surface for the holder and makes it current.
     *
     * @param holder The surface holder
     *
     * @return The GL interface of the context
     */
    public GL10 createSurface(SurfaceHolder holder) {
        // A surface that is still current is destroyed by EGL once the new one replaces it.
        if(surface != null)
            egl.eglDestroySurface(display, surface);

        surface=egl.eglCreateWindowSurface(display, config, holder, null);
        egl.eglMakeCurrent(display, surface, surface, context);

        return (GL10)context.getGL();
    }

    /**
     * Shows the frame just drawn.
     */
    public void swap() {
        egl.eglSwapBuffers(display, surface);
    }
}
