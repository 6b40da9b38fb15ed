package android.app.wallpaper;

/**
 * Stand-in for the test JVM only: Robolectric 4.18.1's ShadowWallpaperManager names this API 36
 * class in its method signatures, which SDK 35's android-all lacks, so WallpaperManager failed to
 * load (NoClassDefFoundError) and no wallpaper could be set. Nothing calls it.
 */
public final class WallpaperDescription {
}
