package com.meldetra.koilivewallpaper.matrix;

/**
 * The type Constants.
 */
public class Constants {
    /**
     * Parallax constant
     */
    public static final String C30058_PLLX = "parallax";
    /**
     * Shadows constant
     */
    public static final String C30058_SHADWX = "shadows";
    /**
     * Specular constant
     */
    public static final String C30058_SPECUX = "specular";
    /**
     * Refraction constant
     */
    public static final String C30058_REFRCTX = "refraction";
    /**
     * Coupling constant
     */
    public static final String C30058_COUP = "coupling";
    /**
     * Rain constant
     */
    public static final String C20058_RAIX = "rain";
    /**
     * Accelerometer constant
     */
    public static final String C10058_ACC = "accelerometer";
    /**
     * Picture type constant
     */
    public static final String C30058_PICTYPXXX = "picture_type";
    /**
     * Picture rotation constant
     */
    public static final String C30058_PICROTTEXXX = "picture_rotation";
    /**
     * Picture position constant
     */
    public static final String C30058_PICPOX = "picture_position";
    /**
     * Picture constant
     */
    public static final String C30058_PICX = "picture";

}
