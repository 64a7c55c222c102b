/*
 * Drives the wallpaper engine through the calls a wallpaper host makes, and checks from the calls
 * recorded by the renderer's native shadow that surfaces, visibility, settings and touches reach
 * the water. The shadow's CALLS list and frame count are static, so each test clears them first.
 * Calls are awaited by polling because the render thread works on its own. Each test ends by
 * hiding and destroying the engine unless it already did so.
 */
package com.syvafen.watertouch;

import static com.syvafen.watertouch.ShadowWaterTouchRenderer.CALLS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.meldetra.koilivewallpaper.EglHelper;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Runs the wallpaper as Android's wallpaper host does; the libwatertouch stand-in records what
 * reaches the water.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterTouchServiceTest {
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private WallpaperService.Engine engine;
    private SurfaceHolder holder;

    @Before
    public void clearCalls() {
        CALLS.clear();
        ShadowWaterTouchRenderer.frames = 0;
    }

    private void start() {
        // setupService builds the service. The engine then sees creation, a 1080x1920 surface and
        // visibility, in the order a host sends them.
        engine = Robolectric.setupService(WaterTouchService.class).onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
    }

    @After
    public void destroy() {
        // A test that destroyed the engine itself sets it to null, so the engine is not torn down
        // twice.
        if (engine != null) {
            engine.onVisibilityChanged(false);
            engine.onSurfaceDestroyed(holder);
            engine.onDestroy();
        }
    }

    /** Waits until the water gets the call, then forgets it and every call before it. */
    private static void awaitCall(String call) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds in all.
        for (int i = 0; i < 1000 && !CALLS.contains(call); i++)
            Thread.sleep(10);
        assertTrue(call + " in " + CALLS, CALLS.contains(call));
        // Clearing a view of a synchronized list needs the list's own lock. Dropping the earlier
        // calls means a second wait for the same text needs a new call.
        synchronized (CALLS) {
            CALLS.subList(0, CALLS.indexOf(call) + 1).clear();
        }
    }

    @Test
    public void wallpaperRuns() throws InterruptedException {
        start();
        awaitCall("nativeOnSurfaceCreated");
        awaitCall("nativeOnSurfaceChanged 1080x1920");
        awaitCall("nativeSetBackgroundParameters 0.75");
        // While the wallpaper is shown, the frame count must rise within 100 ms.
        int shown = ShadowWaterTouchRenderer.frames;
        Thread.sleep(100);
        assertTrue(ShadowWaterTouchRenderer.frames > shown);

        engine.onVisibilityChanged(false);
        awaitCall("nativeConfigureSensors false 0");
        int held = ShadowWaterTouchRenderer.frames;
        Thread.sleep(100);
        assertEquals(held, ShadowWaterTouchRenderer.frames);

        // Shown again after its surface is gone, it draws nothing until a new surface comes.
        engine.onSurfaceDestroyed(holder);
        // Losing the surface turns the sensors off again, so the same call is awaited anew.
        // Showing the wallpaper turns them back on with the default rain of 64.
        awaitCall("nativeConfigureSensors false 0");
        engine.onVisibilityChanged(true);
        awaitCall("nativeConfigureSensors false 64");
        Thread.sleep(100);
        assertEquals(held, ShadowWaterTouchRenderer.frames);
        engine.onSurfaceCreated(holder);
        Thread.sleep(100);
        assertTrue(ShadowWaterTouchRenderer.frames > held);

        engine.onSurfaceDestroyed(holder);
        // No frame may be drawn after the surface goes. The finalize call must report exactly this
        // count, and it must have arrived before onDestroy returns.
        int drawn = ShadowWaterTouchRenderer.frames;
        engine.onDestroy();
        engine = null;
        assertTrue(CALLS.contains("nativeOnFinalize after " + drawn + " frames"));
    }

    @Test
    public void backgroundIsThePickedPictureTurnedWhenCustom() throws InterruptedException {
        // The landscape picture is 48x32; a rotation counts only for a custom picture.
        preferences.edit().putInt("picture_position", 1).putInt("picture_rotation", 90).commit();
        start();
        // 48 / 32 = 1.5; the rotation of 90 is ignored for a bundled picture.
        awaitCall("nativeSetBackgroundParameters 1.5");

        preferences.edit().putString("picture_type", "custom").putString("picture", "pond").commit();
        // As a custom picture, the 90-degree turn swaps the sides: 32 / 48 = 0.6666667.
        awaitCall("nativeSetBackgroundParameters 0.6666667");
    }

    @Test
    public void settingsReachTheWater() throws InterruptedException {
        start();
        // With no settings saved: shadows 80, specular 64, refraction 150, coupling 55, parallax
        // 50 and bNoRain false.
        awaitCall("nativeSetParameters 80 64 150 55 50 false");

        // At rotation 0 the background position is read from bgpos1.
        preferences.edit().putInt("shadows", 20).putInt("bgpos1", 30).commit();
        awaitCall("nativeSetParameters 20 64 150 55 30 false");

        // Upside down is still portrait; a quarter-turn either way reads bgpos0.
        ShadowDisplay display = Shadows.shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRotation(Surface.ROTATION_180);
        preferences.edit().putInt("shadows", 15).putInt("bgpos0", 40).commit();
        // Parallax stays 30 even though bgpos0 is now 40.
        awaitCall("nativeSetParameters 15 64 150 55 30 false");
        display.setRotation(Surface.ROTATION_270);
        preferences.edit().putInt("shadows", 10).commit();
        awaitCall("nativeSetParameters 10 64 150 55 40 false");
    }

    @Test
    public void touchesReachTheWater() throws InterruptedException {
        start();
        // obtain takes down time, event time, action, x, y and meta state. Since awaitCall drops
        // earlier calls, the two touches must arrive in this order.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 560, 780, 0));
        awaitCall("nativeOnTouch 120,340");
        awaitCall("nativeOnTouch 560,780");
    }

    @Test
    public void sensorsFollowTheSettingsWhileShown() throws InterruptedException {
        start();
        // With default settings, the wallpaper is shown with the accelerometer off and rain at 64.
        awaitCall("nativeConfigureSensors false 64");
        engine.onVisibilityChanged(false);
        awaitCall("nativeConfigureSensors false 0");

        preferences.edit().putBoolean("accelerometer", true).putInt("rain", 10).commit();
        engine.onVisibilityChanged(true);
        // Settings saved while hidden apply on the next showing.
        awaitCall("nativeConfigureSensors true 10");
    }

    @Test
    public void textureGrowsInPowersOfTwoUpTo2048() {
        WaterTouchRenderer renderer = new WaterTouchRenderer(RuntimeEnvironment.getApplication());
        EglHelper glHelper = new EglHelper();
        // Four bits per color with no alpha, depth or stencil; the EGL on the test classpath
        // accepts a null holder.
        glHelper.initialize(4, 4, 4, 0, 0, 0);
        GL10 gl = glHelper.createSurface(null);
        renderer.onSurfaceCreated(gl, glHelper.config);

        renderer.onSurfaceChanged(gl, 300, 64);
        // 300 rounds up to the next power of two, 512; 64 already is one and stays.
        assertEquals(512, renderer.textureWidth);
        assertEquals(64, renderer.textureHeight);

        // The device allows 4096; the renderer stops at 2048.
        renderer.onSurfaceChanged(gl, 3000, 1025);
        // 1025 rounds past 1024 to 2048, and 3000 would round to 4096 but is held at 2048.
        assertEquals(2048, renderer.textureWidth);
        assertEquals(2048, renderer.textureHeight);
    }
}
