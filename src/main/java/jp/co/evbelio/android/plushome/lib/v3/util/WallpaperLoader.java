/*
 * Loads a drawable resource as a wallpaper bitmap whose height matches the display's longer side
 * and whose width keeps the image's own aspect ratio. getDefaultWallpaperSize picks the target
 * size from the display size range and whether the screen is large. Pic.load decodes the resource
 * against that size, and the result is rescaled. The final size is written into the caller's
 * Point.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

/**
 * 壁紙用の画像をロードするユーティリティクラスです。
 * <p/>
 * 壁紙の写真を指定の大きさに合わせてロードします。大きさは縦幅を基準に縦横比を合わせ、
 * 壁紙の写真を拡大縮小します。
 * <p/>
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public final class WallpaperLoader {

    private static final float ASPECT_RATIO_LANDSCAPE = 1.6f;

    private static final float ASPECT_RATIO_PORTRAIT = 1.0f / ASPECT_RATIO_LANDSCAPE;

    private static final float WALLPAPER_WIDTH_TO_SCREEN_RATIO_PORTRAIT = 1.2f;

    private static final float WALLPAPER_WIDTH_TO_SCREEN_RATIO_LANDSCAPE = 1.5f;

    private static final float WALLPAPER_SCREENS_SPAN = 2.0f;

    private static final float WALLPAPER_X = 0.30769226f;

    private static final float WALLPAPER_Y = 1.0076923f;

    /**
     * 壁紙用画像をロードします。
     *
     * @param context    コンテキスト
     * @param res           リソース
     * @param wallpaperResId   リソースID
     * @return bitmap収集できなかったらnullが返る
     */
    public static @Nullable Bitmap load(@NonNull Context context, @NonNull Resources res, @DrawableRes int wallpaperResId, @NonNull Point outWallpaperSize) {
        final Point renderSize = getDefaultWallpaperSize(context);

        System.gc();
        Bitmap wallpaper = Pic.load(res, wallpaperResId, renderSize.x, renderSize.y);
        // If decoding fails, null is returned and outWallpaperSize is left unchanged.
        if (wallpaper == null) {
            return null;
        }

        outWallpaperSize.y = renderSize.y;
        // Scales the width by the same factor as the height. For example, a 1000x2000 decode with
        // a target height of 1920 gives round(1000 * 0.96) = 960.
        outWallpaperSize.x = Math.round(wallpaper.getWidth() * ((float) outWallpaperSize.y / wallpaper.getHeight()));

        // 拡大縮小
        System.gc();
        return Bitmap.createScaledBitmap(wallpaper, outWallpaperSize.x, outWallpaperSize.y, true);
    }

    /**
     * while scrolling, 2 screens from the left edge to the right edge is set to
     * the travel area; method for calculating the display vertically centered
     * as the default.
     *
     * @param context the context
     * @return return the default size of the wallpaper
     */
    private static @NonNull
    Point getDefaultWallpaperSize(@NonNull Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        final Pair<Point, Point> sizeRange = ViewCompat.getSizeRange(display);
        // From API 17, getSizeRange returns the real size for both points, so these are the short
        // and long sides. For example, 1080x1920 gives min 1080 and max 1920.
        final int availableSizeMin = Math.min(sizeRange.first.x, sizeRange.first.y);
        final int availableSizeMax = Math.max(sizeRange.second.x, sizeRange.second.y);

        final Point wallpaperSize = new Point();
        if (isScreenLarge(context)) {
            // The travel ratio comes from the long/short aspect. For example, 2560x1600 gives 1.6,
            // so the ratio is 1.5 and the width is 3840.
            wallpaperSize.x = (int) (availableSizeMax * wallpaperTravelToScreenWidthRatio(availableSizeMax, availableSizeMin));
            wallpaperSize.y = availableSizeMax;
        } else {
            // Two short sides wide, but never narrower than the long side. For example, 1080x1920
            // gives max(2160, 1920) = 2160.
            wallpaperSize.x = Math.max((int) (availableSizeMin * WALLPAPER_SCREENS_SPAN), availableSizeMax);
            wallpaperSize.y = availableSizeMax;
        }

        return wallpaperSize;
    }

    private static boolean isScreenLarge(@NonNull Context context) {
        // Large means a smallest width of at least 720dp.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    private static float wallpaperTravelToScreenWidthRatio(@Size(min = 1) int width, @Size(min = 1) int height) {
        // The float cast avoids integer division, which would truncate 1.6 to 1.
        final float aspectRatio = width / (float) height;

        // Linear in the aspect ratio: WALLPAPER_WIDTH_TO_SCREEN_RATIO_LANDSCAPE at 16/10,
        // WALLPAPER_WIDTH_TO_SCREEN_RATIO_PORTRAIT at 10/16.
        return aspectRatio * WALLPAPER_X + WALLPAPER_Y;
    }
}
