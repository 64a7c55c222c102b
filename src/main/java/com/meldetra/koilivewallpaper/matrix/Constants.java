package com.meldetra.koilivewallpaper.matrix;

/**
 * The type Constants.
 */
public class Constants {
    /**
     * Parallax constant
     */
    public static final String PARALLAX = "parallax";
    /**
     * Shadows constant
     */
    public static final String SHADOWS = "shadows";
    /**
     * Specular constant
     */
    public static final String SPECULAR = "specular";
    /**
     * Refraction constant
     */
    public static final String REFRACTION = "refraction";
    /**
     * Coupling constant
     */
    public static final String COUPLING = "coupling";
    /**
     * Rain constant
     */
    public static final String RAIN = "rain";
    /**
     * Accelerometer constant
     */
    public static final String ACCELEROMETER = "accelerometer";
    /**
     * Picture type constant
     */
    public static final String PICTURE_TYPE = "picture_type";
    /**
     * Picture rotation constant
     */
    public static final String PICTURE_ROTATION = "picture_rotation";
    /**
     * Picture position constant
     */
    public static final String PICTURE_POSITION = "picture_position";
    /**
     * Picture constant
     */
    public static final String PICTURE = "picture";

}
