/*
 * Connects the render thread to a native water-effect library. It sizes a power-of-two background
 * texture from the surface size, decodes the chosen background image resource into that texture,
 * and passes preference values on to native code. Callers only queue integer messages through
 * postMessage. onDrawFrame empties that queue on the render thread before each native draw, so
 * texture uploads and parameter pushes run while the GL context is current. onSurfaceCreated must
 * run before onSurfaceChanged, because the texture sizing reads the gl_max_texture_size that it
 * stores.
 */
package com.syvafen.watertouch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.meldetra.koilivewallpaper.RenderThread;
import com.meldetra.koilivewallpaper.matrix.Constants;
import com.meldetra.koilivewallpaper.matrix.Sharing_content;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class handle the native loading, holds the parameters and does the render call
 */
public class WaterTouchRenderer implements RenderThread.Renderer, SharedPreferences.OnSharedPreferenceChangeListener {
	static {
		// Loaded in the static initializer, so the native methods below are bound before any
		// instance exists; if loading fails, class initialization throws UnsatisfiedLinkError.
		System.loadLibrary("watertouch");
	}

	public static final float DEFAULT_IMAGE_BACKOFF_MULT=2f;
	public static final int DEFAULT_IMAGE_TIMEOUT_MS=1000;
	public static final int DEFAULT_IMAGE_MAX_RETRIES=2;

	/**
	 * Fallback values that loadParameters passes to getInt when a key has no stored value.
	 */
	public static final int DEFAULT_PREF_COUPLING=55;
	public static final int DEFAULT_PREF_REFRACTION=150;
	public static final int DEFAULT_PREF_SHADOWS=80;
	public static final int DEFAULT_PREF_HIGHLIGHTS=64;
	public static final int DEFAULT_PREF_RAIN=64;
	public static final int DEFAULT_PREF_PARALLAX=75;
	public static final int DEFAULT_PREF_BGPOS=50;

	public static final int MSG_BACKGROUND_CHANGED=0;
	public static final int MSG_PARAMETER_CHANGED=1;

	/**
	 * Guarded by its own monitor, which both postMessage and onDrawFrame lock, because messages
	 * are added from threads other than the one that drains them.
	 */
	private ArrayList<Integer> messageQueue=new ArrayList<Integer>();

	Context context;

	Display display;
	protected SharedPreferences preferences;

	int backgroundTexture;
	int textureWidth;
	int textureHeight;

	String gl_extensions;
	int gl_max_texture_size;

	private long nativeHandle;

	public WaterTouchRenderer(Context context) {
		this.context = context;
		display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		preferences= PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	public void postMessage(int message) {
		synchronized(messageQueue) {
			messageQueue.add(message);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized(messageQueue) {
			while(!messageQueue.isEmpty()) {
				// Messages are handled oldest first, and duplicates are each handled again; codes
				// other than the two below are dropped without effect.
				switch(messageQueue.remove(0)) {
				case MSG_BACKGROUND_CHANGED:
					initializeBackground(gl, textureWidth, textureHeight);
					break;
				case MSG_PARAMETER_CHANGED:
					loadParameters();
					break;
				}
			}
		}

		// getRotation returns 0 to 3, so multiplying gives degrees; for example, ROTATION_270 (3)
		// gives 270.
		nativeOnDrawFrame(display.getRotation() * 90);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Grow the texture size in powers of 2, limited by the maximum texture size
		textureWidth = 64;
		textureHeight = 64;

		// For a width of 1080 and a maximum of 2048, the size doubles 64, 128, 256, 512, 1024,
		// 2048 and stops there. With a maximum of 1024 it would stop at 1024, which is below the
		// width.
		while(textureWidth < width) {
			if(textureWidth * 2 <= gl_max_texture_size)
				textureWidth *= 2;
			else
				break;
		}

		while(textureHeight < height) {
			if(textureHeight * 2 <= gl_max_texture_size)
				textureHeight *= 2;
			else
				break;
		}

		nativeOnSurfaceChanged(width, height);

		// Queued rather than called directly, so that the decode and upload happen at the start of
		// the next frame.
		postMessage(MSG_BACKGROUND_CHANGED);
		postMessage(MSG_PARAMETER_CHANGED);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeOnSurfaceCreated();

		int values[]=new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, values, 0);
		gl_max_texture_size = values[0];

		// Caps the texture at 2048 even when the device allows more, which bounds the memory used
		// by the decoded bitmap.
		if(gl_max_texture_size > 2048)
			gl_max_texture_size = 2048;

		gl_extensions = gl.glGetString(GL10.GL_EXTENSIONS);

		// The single texture name generated here stays bound to GL_TEXTURE_2D on unit 0, and
		// initializeBackground's texImage2D uploads into whatever is bound there.
		gl.glGenTextures(1, values, 0);
		backgroundTexture = values[0];

		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, backgroundTexture);
		// An alignment of 1 means rows of any byte width are read without padding.
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 1);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		postMessage(MSG_PARAMETER_CHANGED);
	}

	@Override
	public void onSurfaceDestroyed() {
		nativeOnFinalize();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the picture key reloads the background; every other key, including picture type,
		// rotation and position, only reloads parameters.
		if(key.equals(Constants.PICTURE)) {
			postMessage(MSG_BACKGROUND_CHANGED);
		} else {
			postMessage(MSG_PARAMETER_CHANGED);
		}
	}

	public void loadParameters() {
		boolean bNoRain=false;
		int shadows=preferences.getInt(Constants.SHADOWS, DEFAULT_PREF_SHADOWS);
		int specular=preferences.getInt(Constants.SPECULAR, DEFAULT_PREF_HIGHLIGHTS);
		int refraction=preferences.getInt(Constants.REFRACTION, DEFAULT_PREF_REFRACTION);
		int coupling=preferences.getInt(Constants.COUPLING, DEFAULT_PREF_COUPLING);
		// Rotations 90 and 270 read "bgpos0", the other two "bgpos1".
		int bgpos=preferences.getInt(
			(display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) ? "bgpos0" : "bgpos1",
			DEFAULT_PREF_BGPOS);

		// bgpos is passed in the parallax argument slot.
		nativeSetParameters(shadows, specular, refraction, coupling, bgpos, bNoRain);
	}

	public void initializeBackground(GL10 gl, int texw, int texh) {
		try {
			Bitmap bitmap=null;
			BitmapFactory.Options opts;
			// Retrieve the size of the bitmap without decoding it
			opts=new BitmapFactory.Options();
			// With inJustDecodeBounds set, decode returns no bitmap and only fills outWidth and
			// outHeight.
			opts.inJustDecodeBounds = true;
			opts.inScaled = false;
			decode(opts);

			int rotation=0;

			if(preferences.getString(Constants.PICTURE_TYPE, "").equals("custom"))
				rotation=preferences.getInt(Constants.PICTURE_ROTATION, 0);

			// Swapping the sides makes the aspect ratio and the sample size follow the image as it
			// will be displayed after rotation.
			if(rotation == 90 || rotation == 270) {
				int s=opts.outWidth;
				opts.outWidth=opts.outHeight;
				opts.outHeight=s;
			}

			final float aspectRatio=opts.outWidth/(float)opts.outHeight;

			int scale = 1;
			// For a 4000x3000 image and a 1024x1024 texture, scale 2 passes (2000 > 1024 and 1500
			// > 1024) but scale 3 fails (1000 is not above 1024), so the image is sampled at 2.
			while(opts.outWidth / (scale + 1) > texw &&
					opts.outHeight / (scale + 1) > texh)
				scale++;

			opts=new BitmapFactory.Options();
			opts.inSampleSize = scale;
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;

			bitmap = decode(opts);

			// Calculate rotated bitmap size
			int w, h;

			if(rotation == 0 || rotation == 180) {
				w = bitmap.getWidth();
				h = bitmap.getHeight();
			} else {
				w = bitmap.getHeight();
				h = bitmap.getWidth();
			}

			int nW=texw;
			int nH=texh;

			// This halves the target while half of it would still exceed the image, never going
			// below 64. For nW 2048 and w 1000 the result is 1024, so sx is 1.024.
			while(nW > 64 && nW / 2 > w)
				nW /= 2;

			while(nH > 64 && nH / 2 > h)
				nH /= 2;

			float sx=nW / (float)w;
			float sy=nH / (float)h;

			// The matrix centres the bitmap on the origin, rotates it, moves it to the centre of
			// the rotated frame, then stretches it to nW by nH; the true aspect ratio is sent to
			// native code separately.
			Matrix mtx=new Matrix();
			mtx.postTranslate(-bitmap.getWidth() / 2.0f, -bitmap.getHeight() / 2.0f);
			mtx.postRotate(rotation);
			mtx.postTranslate(w / 2.0f, h / 2.0f);
			mtx.postScale(sx, sy);

			Bitmap scaledBitmap = Bitmap.createBitmap(nW, nH, bitmap.getConfig());
			Canvas canvas=new Canvas(scaledBitmap);

			Paint paint=new Paint();
			paint.setFilterBitmap(true);

			canvas.drawBitmap(bitmap, mtx, paint);

			nativeSetBackgroundParameters(aspectRatio);

			// Free the native object
			bitmap.recycle();
			bitmap = null;

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaledBitmap, 0);
			scaledBitmap.recycle();
			scaledBitmap = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	Bitmap decode(BitmapFactory.Options opts) {
		opts.inScaled = false;

		// The stored picture_position selects the resource; an index outside the array throws, and
		// initializeBackground catches that.
		return BitmapFactory.decodeResource(context.getResources(),
				Sharing_content.BACKGROUND_IMAGE_ARRAY[preferences.getInt(Constants.PICTURE_POSITION, 0)], opts);
	}

	public native void nativeOnSurfaceCreated();
	public native void nativeOnSurfaceChanged(int width, int height);
	public native void nativeOnDrawFrame(int rotation);
	public native void nativeOnFinalize();
	public native void nativeOnTouch(int x, int y);
	public native void nativeConfigureSensors(boolean bAccelerometer, int rainIntensity);
	public native void nativeSetBackgroundParameters(float aspectRatio);
	public native void nativeSetParameters(int shadows, int specular, int refraction, int coupling, int parallax, boolean bNoRain);
}
