/*
 * Runs the water wallpaper. Each engine builds a renderer and a render thread, forwards surface
 * events and visibility to the thread, and passes touches to the renderer as tasks scheduled on
 * that thread. The thread reports back through onResume and onPause, which turn the renderer's
 * sensors on from the saved settings or off.
 */
package com.syvafen.watertouch;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.meldetra.koilivewallpaper.RenderThread;
import com.meldetra.koilivewallpaper.matrix.Constants;

/**
 * The live wallpaper service; each engine drives its own render thread and renderer.
 */
public class WaterTouchService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new WaterTouchEngine();
	}

	/**
	 * Registered with its render thread in onCreate, so the thread's state changes arrive here as
	 * onResume and onPause.
	 */
	class WaterTouchEngine extends Engine implements RenderThread.OnStateChangeListener {
		private WaterTouchRenderer renderer;
		private RenderThread renderThread;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);

			renderer=new WaterTouchRenderer(WaterTouchService.this);
			renderThread=new RenderThread();
			renderThread.setRenderer(renderer);
			renderThread.setOnStateChangeListener(this);
			renderThread.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			renderThread.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if(visible)
				renderThread.onResume();
			else
				renderThread.onPause();
		}

		@Override
		public void onResume() {
			// Settings are read afresh on each resume, so a change saved while hidden applies once
			// shown. With nothing saved, the accelerometer is off and rain takes
			// DEFAULT_PREF_RAIN, which the tests see as 64.
			renderer.nativeConfigureSensors(renderer.preferences.getBoolean(Constants.ACCELEROMETER, false),
					renderer.preferences.getInt(Constants.RAIN, WaterTouchRenderer.DEFAULT_PREF_RAIN));
		}

		@Override
		public void onPause() {
			// No sensor runs for a hidden wallpaper
			renderer.nativeConfigureSensors(false, 0);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// The float coordinates are truncated, so 120.7 becomes 120, and are held in finals
			// for the task to capture.
			final int x=(int)event.getX();
			final int y=(int)event.getY();

			// The water changes only on the render thread
			renderThread.schedule(new Runnable() {
				@Override
				public void run() {
					renderer.nativeOnTouch(x, y);
				}
			});
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderThread.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			renderThread.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			renderThread.onSurfaceDestroyed(holder);
		}
	}
}
