package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import jp.co.evbelio.android.plus_theme.R;

@RunWith(RobolectricTestRunner.class)
public class PicTest {

    /** A gallery's content provider: one image with its path and orientation columns. */
    public static class Gallery extends ContentProvider {
        /**
         * The path is static so a test can set it before the provider is set up. When it is null
         * the cursor has no rows, which stands for an image that is not there.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The one row gives the file path and the orientation in degrees as text.
            final MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "orientation"});
            if (sPath != null) {
                cursor.addRow(new Object[]{sPath, "90"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert gives null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /** A w x h JPEG file whose EXIF orientation tag is the given value. */
    private File jpeg(int w, int h, int orientation) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes a blank w x h image as JPEG into memory.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        final byte[] image = out.toByteArray();
        // The orientation goes into this block as a single byte.
        final byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0,
                0, 0, 0, 0};
        // The name depends only on the orientation, so a later call with the same orientation
        // overwrites the same file.
        final File file = new File(mApp.getCacheDir(), "photo" + orientation + ".jpg");
        try (FileOutputStream f = new FileOutputStream(file)) {
            // The block goes right after the first two bytes of the encoded image and before the
            // rest of it.
            f.write(image, 0, 2);
            f.write(exif);
            f.write(image, 2, image.length - 2);
        }
        return file;
    }

    private static String history(Bitmap bitmap) {
        // The description builds up one entry per operation, such as "rotate 90.0" or "scale=2.0".
        return shadowOf(bitmap).getDescription();
    }

    @Test
    public void screenshotCopiesTheViewAndRestoresItsSettings() {
        final View view = new View(mApp);
        // layout alone gives the view its 40x20 size, with no parent needed.
        view.layout(0, 0, 40, 20);
        // The view is made invisible before the screenshot, so the test can check that its
        // visibility and drawing cache setting are restored.
        view.setVisibility(View.INVISIBLE);
        final Drawable shot = Pic.screenshot(view);
        assertEquals(new Rect(0, 0, 40, 20), shot.getBounds());
        assertEquals(40, ((BitmapDrawable) shot).getBitmap().getWidth());
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(view.isDrawingCacheEnabled());
    }

    @Test
    public void drawablesBecomeBitmaps() {
        final Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        // With no size given, a BitmapDrawable gives back its own bitmap instance. With 16x8
        // given, a new 16-wide bitmap comes back.
        assertSame(bitmap, Pic.bitmap(new BitmapDrawable(mApp.getResources(), bitmap)));
        assertEquals(16, Pic.bitmap(new BitmapDrawable(mApp.getResources(), bitmap), 16, 8).getWidth());
        assertNull(Pic.bitmap(null));
        // no intrinsic size: nothing to paste at, unless a size is given
        assertNull(Pic.bitmap(new ColorDrawable()));
        assertEquals(5, Pic.bitmap(new ColorDrawable(), 5, 3).getWidth());

        final ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(10);
        shape.setIntrinsicHeight(6);
        // A ShapeDrawable is pasted at its intrinsic 10x6 unless a size is given, as with 20x12.
        final Bitmap pasted = Pic.bitmap(shape);
        assertEquals(10, pasted.getWidth());
        assertEquals(6, pasted.getHeight());
        assertEquals(12, Pic.bitmap(shape, 20, 12).getHeight());
        // resize gives a new 3x2 copy of the 8x4 bitmap.
        assertEquals(3, Pic.resize(bitmap, 3, 2).getWidth());
    }

    @Test
    public void loadSamplesDownByAPowerOfTwo() throws IOException {
        // wallpaper_1 is 320x160: halves 160x80 still hold 100x50 at 1 but not at 2, so 2
        final Bitmap resource = Pic.load(mApp.getResources(), R.drawable.wallpaper_1, 100, 50);
        assertEquals(160, resource.getWidth());
        assertEquals(80, resource.getHeight());

        final String path = jpeg(400, 200, 1).getPath();
        // Asking 100x50 of the 400x200 file: halving twice leaves 100x50, which still covers it,
        // and an eighth would be too small, so the width is 100. Asking 400x200 needs the full
        // size.
        assertEquals(100, Pic.load(path, 100, 50).getWidth());
        assertEquals(400, Pic.load(path, 400, 200).getWidth());
        // A missing file gives null rather than an exception.
        assertNull(Pic.load(path + ".missing", 1, 1));
    }

    @Test
    public void galleryIntents() {
        // The single-size form asks for 96-pixel output and for the picked image to come back as
        // data.
        final Intent sized = Pic.createGalleryCallIntent(96);
        assertEquals(Intent.ACTION_GET_CONTENT, sized.getAction());
        assertEquals("image/*", sized.getType());
        assertEquals(96, sized.getIntExtra("outputX", 0));
        assertTrue(sized.getBooleanExtra("return-data", false));

        // The aspect form sets aspectX and aspectY and does not ask for the data back.
        final Intent aspect = Pic.createGalleryCallIntent(3, 4);
        assertEquals(3, aspect.getIntExtra("aspectX", 0));
        assertEquals(4, aspect.getIntExtra("aspectY", 0));
        assertFalse(aspect.getBooleanExtra("return-data", true));
    }

    @Test
    public void loadBitmapByUriRotatesAndCentreCrops() throws IOException {
        // EXIF 6 is a 90 degree turn: the 40x20 photo becomes 20x40 and needs no scaling
        final File rotated = jpeg(40, 20, 6);
        // The file Uri is passed as the Intent's data.
        final Bitmap fromFile = Pic.loadBitmapByUri(mApp, new Intent().setData(Uri.fromFile(rotated)), 20, 40);
        assertEquals(20, fromFile.getWidth());
        assertEquals(40, fromFile.getHeight());
        assertTrue(history(fromFile).contains("rotate 90.0"));
        assertFalse(history(fromFile).contains("scale"));

        // no rotation: scaled by 2 to cover 20x40, then cropped at the centre
        final Intent byAction = new Intent(Uri.fromFile(jpeg(40, 20, 1)).toString());
        final Bitmap upright = Pic.loadBitmapByUri(mApp, byAction, 20, 40);
        assertEquals(40, upright.getHeight());
        assertTrue(history(upright).contains("scale=2.0"));
        assertFalse(history(upright).contains("rotate"));

        // a content Uri: the provider's orientation column turns it
        Gallery.sPath = jpeg(40, 20, 1).getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        final Bitmap fromProvider = Pic.loadBitmapByUri(mApp,
                new Intent().setData(Uri.parse("content://gallery/images/1")), 20);
        assertEquals(20, fromProvider.getWidth());
        assertTrue(history(fromProvider).contains("rotate 90.0"));

        // An Intent with no Uri gives null, and so does an http Uri.
        assertNull(Pic.loadBitmapByUri(mApp, new Intent(), 20));
        assertNull(Pic.loadBitmapByUri(mApp, new Intent().setData(Uri.parse("http://x/y.jpg")), 20));
    }

    private static Intent document(String id) {
        // Builds a document Uri under the external storage documents authority with the given id.
        return new Intent().setData(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", id));
    }

    @Test
    public void loadBitmapByUriGivesNullForAMissingImage() throws IOException {
        // the gallery has no row for it
        Gallery.sPath = null;
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        assertNull(Pic.loadBitmapByUri(mApp, new Intent().setData(Uri.parse("content://gallery/images/2")), 20));

        // external storage documents: "volume:path", primary or a removable volume
        final ProviderInfo storage = new ProviderInfo();
        storage.authority = "com.android.externalstorage.documents";
        storage.packageName = mApp.getPackageName();
        storage.name = "ExternalStorage";
        shadowOf(mApp.getPackageManager()).addOrUpdateProvider(storage);
        shadowOf(mApp.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(storage.packageName, storage.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The file lies at the root of external storage, which is where "primary:photo.jpg"
        // points.
        final File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        photo.getParentFile().mkdirs();
        Files.copy(jpeg(40, 20, 1).toPath(), photo.toPath());
        assertEquals(20, Pic.loadBitmapByUri(mApp, document("primary:photo.jpg"), 20).getWidth());
        // A removable volume id and an id without a volume prefix both give null.
        assertNull(Pic.loadBitmapByUri(mApp, document("1234-ABCD:photo.jpg"), 20));
        assertNull(Pic.loadBitmapByUri(mApp, document("photo.jpg"), 20));
    }

    @Test
    public void copyStreamCopiesUntilTheEndOrAFailure() throws IOException {
        final File file = new File(mApp.getCacheDir(), "copy");
        // The buffer is larger than a single read, and its last byte is set, so a copy that
        // dropped the tail would fail the comparison.
        final byte[] data = new byte[10000];
        data[9999] = 7;
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(Pic.copyStream(new ByteArrayInputStream(data), out));
        }
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        // Every read throws, and copyStream reports this by returning false instead of throwing.
        final InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertFalse(Pic.copyStream(broken, out));
        }
    }
}
