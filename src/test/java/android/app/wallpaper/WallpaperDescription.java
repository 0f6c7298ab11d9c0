package android.app.wallpaper;

/**
 * Host shim, not app code: Robolectric 4.18.1's wallpaper shadow refers to this class, which the
 * SDK 35 android-all jar lacks, so WallpaperManager fails to load without it.
 */
public final class WallpaperDescription {
}
