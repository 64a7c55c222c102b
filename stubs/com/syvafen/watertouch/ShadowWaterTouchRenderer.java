/*
 * Stand-in for libwatertouch, the native water renderer, on the test classpath only: a Robolectric
 * shadow of WaterTouchRenderer's native methods. It draws nothing; it records what reaches the
 * water in CALLS and prints it, and counts the frames instead of printing each.
 */
package com.syvafen.watertouch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WaterTouchRenderer.class)
public class ShadowWaterTouchRenderer {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());
    public static volatile int frames;

    private static void record(String call) {
        System.out.println("libwatertouch: " + call);
        CALLS.add(call);
    }

    @Implementation
    protected void nativeOnSurfaceCreated() {
        record("nativeOnSurfaceCreated");
    }

    @Implementation
    protected void nativeOnSurfaceChanged(int width, int height) {
        record("nativeOnSurfaceChanged " + width + "x" + height);
    }

    @Implementation
    protected void nativeOnDrawFrame(int rotation) {
        frames++;
    }

    @Implementation
    protected void nativeOnFinalize() {
        record("nativeOnFinalize after " + frames + " frames");
    }

    @Implementation
    protected void nativeOnTouch(int x, int y) {
        record("nativeOnTouch " + x + "," + y);
    }

    @Implementation
    protected void nativeConfigureSensors(boolean bAccelerometer, int rainIntensity) {
        record("nativeConfigureSensors " + bAccelerometer + " " + rainIntensity);
    }

    @Implementation
    protected void nativeSetBackgroundParameters(float aspectRatio) {
        record("nativeSetBackgroundParameters " + aspectRatio);
    }

    @Implementation
    protected void nativeSetParameters(int shadows, int specular, int refraction, int coupling, int parallax, boolean bNoRain) {
        record("nativeSetParameters " + shadows + " " + specular + " " + refraction + " " + coupling + " " + parallax + " " + bNoRain);
    }
}
