package com.meldetra.koilivewallpaper.matrix;

import com.meldetra.koilivewallpaper.R;

/**
 * The type Sharing content.
 */
public class Sharing_content {
    /**
     * The background pictures, picked by the picture_position setting.
     */
    public static final int[] BACKGROUND_IMAGE_ARRAY = {R.drawable.pond_portrait, R.drawable.pond_landscape};
}
