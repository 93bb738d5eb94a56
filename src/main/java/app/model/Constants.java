/*
 * Process-wide mutable settings for screen size, density, asset and cache directories, and a
 * default index that starts at -1.
 */
package app.model;

public class Constants {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int density;
    public static String assetDir;
    public static String cacheDir;
    public static int defaultIndex = -1;
}
