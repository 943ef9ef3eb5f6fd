// Robolectric 4.18.1's WallpaperManager shadow names this class from a newer Android than the
// SDK 35 that the tests run on; without it WallpaperManager can't load under the tests.
package android.app.wallpaper;

public final class WallpaperDescription {
}
