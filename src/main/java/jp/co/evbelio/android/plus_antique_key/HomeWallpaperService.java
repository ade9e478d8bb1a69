/*
 * Exposes the shared wallpaper service, unchanged, under this theme's package.
 */
package jp.co.evbelio.android.plus_antique_key;

public class HomeWallpaperService extends jp.co.evbelio.android.plus_theme.HomeWallpaperService {
}
