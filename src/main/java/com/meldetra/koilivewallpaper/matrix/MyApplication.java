package com.meldetra.koilivewallpaper.matrix;

import android.app.Application;

/**
 * The type My application.
 */
public class MyApplication extends Application {

    /**
     * The constant TAG.
     */
    public static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    private static MyApplication mInstance;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
