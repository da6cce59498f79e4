// Test-only: Robolectric's ShadowWallpaperManager (SDK 35) links this class, which android-all 15 lacks; the theme editors read the wallpaper.
package android.app.wallpaper;

/**
 * It has no members; the class only has to exist for that linking to succeed.
 */
public final class WallpaperDescription {
}
