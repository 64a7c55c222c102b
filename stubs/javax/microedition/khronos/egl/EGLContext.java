/*
 * Stand-in for the device's EGL and GL (the GPU), on the test classpath only, where Robolectric
 * cannot load android's native EGL. Every EGL call succeeds with plain objects; the context's GL
 * reports the device's texture size limit, hands out texture names and ignores every other call.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {
    /** A limit a device could report, above the renderer's own cap of 2048. */
    private static final int MAX_TEXTURE_SIZE = 4096;

    private static final AtomicInteger textureNames = new AtomicInteger();

    public static EGL getEGL() {
        return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class}, (egl, method, args) -> {
            switch (method.getName()) {
                case "eglGetDisplay":
                    return new EGLDisplay() {};
                // This stub gives any attribute list one config, unlike real EGL, which can match
                // none.
                case "eglChooseConfig":
                    ((EGLConfig[]) args[2])[0] = new EGLConfig() {};
                    ((int[]) args[4])[0] = 1;
                    return true;
                case "eglCreateContext":
                    return new EGLContext() {
                        @Override
                        public GL getGL() {
                            return (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, EGLContext::gl);
                        }
                    };
                case "eglCreateWindowSurface":
                    return new EGLSurface() {};
                default:
                    return true;
            }
        });
    }

    private static Object gl(Object gl, java.lang.reflect.Method method, Object[] args) {
        if (method.getName().equals("glGetIntegerv") && (int) args[0] == GL10.GL_MAX_TEXTURE_SIZE)
            ((int[]) args[1])[(int) args[2]] = MAX_TEXTURE_SIZE;
        if (method.getName().equals("glGenTextures"))
            for (int i = 0; i < (int) args[0]; i++)
                ((int[]) args[1])[(int) args[2] + i] = textureNames.incrementAndGet();
        return null;
    }

    public abstract GL getGL();
}
