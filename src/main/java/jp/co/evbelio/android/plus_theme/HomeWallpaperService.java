/*
 * Draws one bundled image as a live wallpaper that pans as the home screen scrolls. The service
 * reads the display size once in onCreate. Each engine scales the image to cover that size,
 * keeping its aspect ratio, and later shifts it by the launcher's scroll offsets. A frame is drawn
 * only when the engine becomes visible or the offsets change, and the scaled bitmap is recycled
 * when the engine is destroyed.
 */
package jp.co.evbelio.android.plus_theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import jp.co.evbelio.android.plushome.lib.v3.util.Log;
import jp.co.evbelio.android.plushome.lib.v3.util.ViewCompat;
import jp.co.evbelio.android.plushome.lib.v3.util.WallpaperLoader;

/**
 * ホーム画面で表示する壁紙を管理するクラス
 */
public class HomeWallpaperService extends WallpaperService {

    public static final String TAG = HomeWallpaperService.class.getName();

    /** オブジェクトの寸法（ディスプレイのサイズ） */
    private int mDisplayWidth;
    /** オブジェクトの寸法（ディスプレイのサイズ） */
    private int mDisplayHeight;

    @Override
    public void onCreate() {
        Log.d(TAG);
        super.onCreate();

        // Every engine shares the display size stored here; the framework creates engines only
        // after the service's onCreate, so HomeEngine's constructor already sees these values.
        final WindowManager windowManager =
                (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final Point size = ViewCompat.getSize(windowManager.getDefaultDisplay());
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG);
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new HomeEngine();
    }

    /**
     * ホーム画面にて壁紙を描画するクラス<br>
     */
    public class HomeEngine extends Engine {

        /** 画面に表示するイメージ */
        private Bitmap mBitmap;

        /** オフセットの変換に使用するマトリクス */
        // NOTE: Used to shift the coordinates.
        //       座標をずらすために使っている。
        private Matrix mMatrix;

        /** 壁紙オフセット（X座標） */
        private float mOffsetX;
        /** 壁紙オフセット（Y座標） */
        private float mOffsetY;

        /**
         * Constructor<br>
         * 壁紙として用いるイメージデータを読み込む
         */
        HomeEngine() {
            Log.d(TAG);

            final Point drawableSize = new Point();
            final Bitmap wallpaper = WallpaperLoader.load(
                    getApplicationContext(),
                    getResources(),
                    R.drawable.wallpaper_1, drawableSize);
            // If loading fails, mBitmap stays null and drawFrame draws nothing.
            if (wallpaper == null) {
                return;
            }

            // Taking the larger ratio makes the scaled image cover the display on both axes, with
            // the excess on one axis. Example: a 1080x1920 display and a 1440x1280 image give
            // max(0.75, 1.5) = 1.5, so the result is 2160x1920.
            final float scale = Math.max(
                    (float) mDisplayWidth / (float) wallpaper.getWidth(),
                    (float) mDisplayHeight / (float) wallpaper.getHeight());
            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            mBitmap = Bitmap.createBitmap(
                    wallpaper,
                    0, 0,
                    wallpaper.getWidth(), wallpaper.getHeight(),
                    matrix, true);

            // 拡大縮小前のイメージが別オブジェクトなら解放する
            if (!wallpaper.isRecycled() && !mBitmap.equals(wallpaper)) {
                // Bitmap.createBitmap can return the source itself when the scale changes nothing,
                // so the equality check keeps the bitmap in use from being recycled.
                wallpaper.recycle();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            Log.d(TAG);
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            Log.d(TAG);
            super.onDestroy();

            // Errors while recycling are logged instead of thrown, so engine teardown still
            // completes.
            try {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            } catch (Throwable t) {
                Log.e(TAG, t);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d(TAG);
            super.onVisibilityChanged(visible);

            // 表示される状態になったら描画を行う
            if (visible) {
                // drawFrame is called only from here and on offset changes, so without this call a
                // newly shown wallpaper would stay blank until the next scroll.
                drawFrame();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d(TAG);
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep,
                    yOffsetStep, xPixelOffset, yPixelOffset);

            // Only the fractional offsets, 0 to 1 across the pages, are kept; the pixel offsets
            // are not used.
            mOffsetX = xOffset;
            mOffsetY = yOffset;
            drawFrame();
        }

        /**
         * 壁紙の現在のオフセット値をもとにフレーム描画を実行する<br>
         */
        private void drawFrame() {
            if (mBitmap == null || mBitmap.isRecycled()) {
                return;
            }

            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // lockCanvas can return null when the surface is not ready, and then the frame is
                // skipped. The finally block posts only a canvas that was actually locked, so
                // every lock is matched by an unlock even if drawing throws.
                c = holder.lockCanvas();
                if (c != null) {
                    c.drawColor(Color.BLACK);

                    // オフセットに応じて描画位置の調整をし、表示する
                    final float spaceX = mBitmap.getWidth() - mDisplayWidth;
                    final float spaceY = mBitmap.getHeight() - mDisplayHeight;

                    // The matrix is reused and reset, so each frame's translation starts from
                    // identity and does not add to the last one.
                    if (mMatrix == null) {
                        mMatrix = new Matrix();
                    } else {
                        mMatrix.reset();
                    }
                    // The slack on each axis moves in proportion to the offset. In the 2160x1920
                    // example, spaceX is 1080 and spaceY is 0, so an offset of 0.5 shifts the
                    // image 540 px left and leaves it in place vertically.
                    mMatrix.postTranslate(-spaceX * mOffsetX, -spaceY * mOffsetY);
                    c.drawBitmap(mBitmap, mMatrix, null);
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }

}
