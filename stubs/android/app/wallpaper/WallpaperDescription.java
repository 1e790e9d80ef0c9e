package android.app.wallpaper;

/**
 * Host stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this class, which SDK 35's
 * android-all lacks, so WallpaperManager could not even load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
