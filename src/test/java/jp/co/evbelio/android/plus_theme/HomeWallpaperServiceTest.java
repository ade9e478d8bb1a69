/*
 * Checks the live wallpaper service in two ways. It confirms the manifest declaration found
 * through the wallpaper service action. It also checks the engine's drawing by giving it a
 * SurfaceHolder proxy whose canvas records each drawBitmap call into shared lists. mBitmaps and
 * mTranslations grow together, one entry per drawBitmap call, and mPosted counts
 * unlockCanvasAndPost calls. Assertions therefore read entry 0 after the first draw and entry 1
 * after the offset change.
 */
package jp.co.evbelio.android.plus_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.android.plushome.lib.v3.util.ViewCompat;

@RunWith(RobolectricTestRunner.class)
public class HomeWallpaperServiceTest {

    /** What the engine drew: each bitmap with its matrix's translation. */
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    /**
     * Each entry is the matrix's x and y translation, at the same index as its bitmap in mBitmaps.
     */
    private final List<float[]> mTranslations = new ArrayList<>();
    private int mPosted;

    /** The host's part: a SurfaceHolder whose canvas records drawBitmap. */
    private SurfaceHolder holder() {
        // The canvas is backed by a 1x1 bitmap because nothing is really drawn. The override only
        // reads the matrix values.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                final float[] values = new float[9];
                matrix.getValues(values);
                mBitmaps.add(bitmap);
                // Only the translation is kept. The scale is checked through the bitmap's own size
                // instead.
                mTranslations.add(new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]});
            }
        };
        // The dynamic proxy answers lockCanvas with the recording canvas and counts
        // unlockCanvasAndPost. Every other method returns null, which Java turns into a
        // NullPointerException for any method with a primitive return type.
        return (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        return canvas;
                    }
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        mPosted++;
                    }
                    return null;
                });
    }

    @Test
    public void isDeclaredAsALiveWallpaper() {
        // Exactly one service must answer the wallpaper service action, and its meta data must be
        // loaded so the wallpaper XML can be checked.
        final List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentServices(
                        new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        final ServiceInfo info = found.get(0).serviceInfo;
        assertEquals(jp.co.evbelio.android.plus_antique_key.HomeWallpaperService.class.getName(), info.name);
        // The service must require BIND_WALLPAPER and point its wallpaper meta data at
        // R.xml.wallpaper.
        assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
        assertEquals(R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));
    }

    @Test
    public void drawsTheCoveringImageAndPansIt() {
        final HomeWallpaperService service =
                Robolectric.setupService(jp.co.evbelio.android.plus_antique_key.HomeWallpaperService.class);
        assertTrue(service.onCreateEngine() instanceof HomeWallpaperService.HomeEngine);

        final SurfaceHolder holder = holder();
        // The anonymous subclass overrides getSurfaceHolder, so the engine draws into the
        // recording holder without a wallpaper host attached.
        final HomeWallpaperService.HomeEngine engine = service.new HomeEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }
        };
        // Becoming visible draws one frame: one post, with the first bitmap placed at translation
        // (0, 0).
        engine.onVisibilityChanged(true);
        assertEquals(1, mPosted);
        final Bitmap bitmap = mBitmaps.get(0);
        assertEquals(0f, mTranslations.get(0)[0], 0f);
        assertEquals(0f, mTranslations.get(0)[1], 0f);

        final Point display = ViewCompat.getSize(((WindowManager) service
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        // covers the display, keeping the image's 2:1 shape: full height, wider than the display
        assertEquals(display.y, bitmap.getHeight());
        // The bitmap is as tall as the display and twice as wide, with one pixel of tolerance for
        // rounding.
        assertEquals(2 * display.y, bitmap.getWidth(), 1);

        // The translation is minus the overflow times the offset. For a 480x800 display with a
        // 1600x800 bitmap, x is -(1600-480)*0.5 = -560. y is -(800-800)*0.25 = 0, because the
        // heights match.
        engine.onOffsetsChanged(0.5f, 0.25f, 0.25f, 0.25f, 0, 0);
        assertEquals(2, mPosted);
        assertEquals(-(bitmap.getWidth() - display.x) * 0.5f, mTranslations.get(1)[0], 0.01f);
        assertEquals(-(bitmap.getHeight() - display.y) * 0.25f, mTranslations.get(1)[1], 0.01f);

        // Destroying the engine must recycle the bitmap it drew.
        engine.onDestroy();
        assertTrue(bitmap.isRecycled());
    }
}
