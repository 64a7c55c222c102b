package com.meldetra.koilivewallpaper.matrix;

import android.content.Context;

/**
 * Holds a reference to the parent context.
 */
public class OverrideLoader {
    /**
     * Kept for the lifetime of this object, so a passed Activity stays referenced as long as it
     * does.
     */
    Context parentContext;

    /**
     * Instantiates a new Override loader.
     *
     * @param _ctx the ctx
     */
    public OverrideLoader(Context _ctx) {
        parentContext = _ctx;

    }

}
