/*
 * Contract for applying a wallpaper given as a URL string.
 */
package app;

public interface WallpaperActionHandler {
    void applyWallpaper(String url);
}
