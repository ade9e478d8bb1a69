/*
 * Static helpers that turn views and drawables into bitmaps, load bitmaps at a reduced sample
 * size, and read an image picked through a content request. File and resource loading is a
 * two-pass decode. A bounds-only decode fills the options, calculateInSampleSize picks a
 * power-of-two step from them, and a second decode reads the reduced pixels. The picker path first
 * resolves the returned Uri to a file path, through the media provider, a storage volume, a copied
 * cache file or a plain file Uri. It then reads the orientation from the provider or from EXIF,
 * rotates the decoded bitmap, and finally scales and centre-crops it to the requested size.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ドローアブル操作系のユーティリティクラス。
 */
public final class Pic {

    /**
     * ロガー用のタグ。
     */
    public static final String TAG = Pic.class.getName();

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private Pic() {
    }

    /**
     * Viewのスクリーンショットを取得する。
     *
     * @param view スクリーンショットを取得したいView。nullではない。
     * @return スクリーンショットのドローアブルを返す。
     * 何らかの事情によりスクリーンショットが取得できなかった場合はnull。
     */
    @Nullable
    public static Drawable screenshot(@NonNull View view) {
        // The four cache and visibility settings are saved first so every exit path below can put
        // them back exactly as found.
        boolean drawingCacheEnabled = view.isDrawingCacheEnabled();
        boolean willNotCache = view.willNotCacheDrawing();
        int backgroundColor = view.getDrawingCacheBackgroundColor();
        int visibility = view.getVisibility();
        // Caching is forced on with a transparent background and the view made visible, so the
        // capture is attempted even when the view was set to skip caching or was not visible.
        setDrawingCacheSettings(view, true, false, Color.TRANSPARENT, View.VISIBLE);
        Bitmap bitmap = view.getDrawingCache();
        // A null cache, for example from a view with zero width or height, still restores the
        // saved settings before returning null.
        if (bitmap == null) {
            setDrawingCacheSettings(view, drawingCacheEnabled, willNotCache, backgroundColor, visibility);
            return null;
        }
        // The cache bitmap is copied before the settings are restored, so the result does not
        // depend on the view's own cache, which turning caching back off can clear.
        bitmap = Bitmap.createBitmap(bitmap);
        if (bitmap == null) {
            setDrawingCacheSettings(view, drawingCacheEnabled, willNotCache, backgroundColor, visibility);
            return null;
        }
        setDrawingCacheSettings(view, drawingCacheEnabled, willNotCache, backgroundColor, visibility);

        Resources resources = view.getContext().getResources();
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        // Bounds are set to the bitmap's pixel size so the caller can draw the drawable without
        // sizing it first.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }

    /**
     * Applies all four values in one place; used both to force the capture state and to restore
     * the saved state.
     */
    private static void setDrawingCacheSettings(@NonNull View view,
                                                boolean drawingCacheEnabled,
                                                boolean willNotCache,
                                                int backgroundColor,
                                                int visibility) {
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(backgroundColor);
        view.setVisibility(visibility);
    }

    /**
     * ドローアブルからビットマップを抽出する。
     * どうしてもビットマップにできない場合は自動的にキャンバスに貼っ付けて正確なサイズのビットマップを作成する。
     *
     * @param drawable ビットマップを抽出したいドローアブル。null可。
     * @return nullではないビットマップを返す。
     * 何らかの事情によりビットマップが作成できなかった場合はnull。
     */
    @Nullable
    public static Bitmap bitmap(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A bitmap-backed drawable is returned as its own bitmap object, not a copy, at its stored
        // size.
        Bitmap bitmap = convert(drawable);
        if (bitmap != null) {
            return bitmap;
        }
        // Other drawables are drawn at their intrinsic size; a drawable with no intrinsic size,
        // such as a plain colour reporting -1, gives null.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        return paste(drawable, w, h);
    }

    /**
     * ドローアブルを指定した大きさのビットマップに変換する。
     * どうしてもビットマップにできない場合は自動的にキャンバスに貼っ付けて指定した大きさのビットマップを作成する。
     *
     * @param drawable 変換したいドローアブル。null可。
     * @param width    変換後のビットマップの幅。1以上の数値。
     * @param height   変換後のビットマップの高さ。1以上の数値。
     * @return nullではないビットマップを返す。
     * 何らかの事情によりビットマップが作成できなかった場合はnull。
     */
    @Nullable
    public static Bitmap bitmap(@Nullable Drawable drawable,
                                @Size(min = 1) int width,
                                @Size(min = 1) int height) {
        // Non-positive target sizes are refused up front, so paste and resize only ever see sizes
        // of at least 1.
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = convert(drawable);
        if (bitmap != null) {
            // A bitmap-backed drawable is scaled from its stored bitmap rather than redrawn.
            return resize(bitmap, width, height);
        }
        return paste(drawable, width, height);
    }

    /**
     * ドローアブルからそのままビットマップに変換する。
     *
     * @param drawable ビットマップを抽出したいドローアブル。null可。
     * @return なんとかビットマップにできた場合はそのビットマップを返す。変換できなかった場合はnull。
     */
    @Nullable
    private static Bitmap convert(@Nullable Drawable drawable) {
        // Only two shapes unwrap: a BitmapDrawable, or a ScaleDrawable whose inner drawable is
        // one. The ScaleDrawable's level and scale are ignored and the inner bitmap comes back at
        // full size; anything else gives null so the callers fall back to drawing.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof ScaleDrawable) {
            ScaleDrawable sd = (ScaleDrawable) drawable;
            Drawable scaled = sd.getDrawable();
            if (scaled instanceof BitmapDrawable) {
                return ((BitmapDrawable) scaled).getBitmap();
            }
        }
        return null;
    }

    /**
     * キャンバスにドローアブルを貼り付ける。
     * ドローアブルの大きさが有効で指定した大きさと異なる場合は、ドローアブルの大きさで貼り付けてから指定した大きさにリサイズして返す。
     * それ以外の場合やリサイズに失敗した場合は、指定した大きさのキャンバスにドローアブルを貼り付けて返す。
     *
     * @param drawable 操作元のドローアブル。nullではない。
     * @param width    作成するビットマップの幅。1以上の数値。
     * @param height   作成するビットマップの高さ。1以上の数値。
     * @return ドローアブルを貼り付けたビットマップ。
     */
    @NonNull
    private static Bitmap paste(@NonNull Drawable drawable,
                                @Size(min = 1) int width,
                                @Size(min = 1) int height) {
        // Example: a drawable with intrinsic size 48x48 asked for 96x96 is first drawn into a
        // 48x48 bitmap and then scaled up to 96x96; asked for 48x48 it goes straight to drawing at
        // the target size.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap;
        Canvas canvas;
        if (w > 0 && h > 0 && (w != width || h != height)) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // setBounds leaves the caller's drawable with these bounds after return, as does the
            // second setBounds below.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);

            // If scaling gives null, the code falls through and redraws the drawable directly at
            // the target size.
            Bitmap resizedBitmap = resize(bitmap, width, height);
            if (resizedBitmap != null) {
                return resizedBitmap;
            }
        }
        // Reached when the intrinsic size is unknown, already equals the target, or scaling
        // failed; the bounds stretch the drawable to fill the target.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * ビットマップを読み込む。
     *
     * @param res       リソース。nullではない。
     * @param id        drawableタグのID。
     * @param minWidth  読み込むビットマップの最小幅。1以上の数値。
     * @param minHeight 読み込むビットマップの最小高さ。1以上の数値。
     * @return 指定した大きさに合わせて間引いて読み込んだビットマップ。読み込めなかった場合はnull。
     */
    @Nullable
    public static Bitmap load(@NonNull Resources res,
                              @DrawableRes int id,
                              @Size(min = 1) int minWidth,
                              @Size(min = 1) int minHeight) {
        // Delegates with fresh default options.
        return load(res, id, minWidth, minHeight, new BitmapFactory.Options());
    }

    /**
     * ビットマップを読み込む。
     *
     * @param res       リソース。nullではない。
     * @param id        drawableタグのID。
     * @param minWidth  読み込むビットマップの最小幅。1以上の数値。
     * @param minHeight 読み込むビットマップの最小高さ。1以上の数値。
     * @param options   ビットマップオプション。
     * @return 指定した大きさに合わせて間引いて読み込んだビットマップ。読み込めなかった場合はnull。
     */
    @Nullable
    public static Bitmap load(@NonNull Resources res,
                              @DrawableRes int id,
                              @Size(min = 1) int minWidth,
                              @Size(min = 1) int minHeight,
                              @NonNull BitmapFactory.Options options) {
        // Two passes over the same resource: the first only fills outWidth and outHeight, the
        // second decodes at the sample size derived from them. The caller's options object is left
        // with inSampleSize set and inJustDecodeBounds false, so reusing it carries that sample
        // size forward.
        try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, options);
            options.inSampleSize = calculateInSampleSize(options, minWidth, minHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, id, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding is reported as null instead of propagating.
            return null;
        }
    }

    /**
     * ビットマップを読み込む。
     *
     * @param res     リソース。nullではない。
     * @param id      drawableタグのID。
     * @param options ビットマップオプション。
     * @return 読み込んだビットマップ。
     * 何らかの事情により読み込めなかった場合は null。
     */
    @Nullable
    public static Bitmap load(@NonNull Resources res,
                              @DrawableRes int id,
                              @NonNull BitmapFactory.Options options) {
        // Decodes with the options exactly as passed; no sample size is computed here, so a caller
        // wanting a smaller bitmap must set inSampleSize itself.
        try {
            return BitmapFactory.decodeResource(res, id, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * ビットマップを読み込む。
     *
     * @param path      ビットマップのあるファイルのパス。
     * @param minWidth  読み込むビットマップの最小幅。1以上の数値。
     * @param minHeight 読み込むビットマップの最小高さ。1以上の数値。
     * @return 指定した大きさに合わせて間引いて読み込んだビットマップ。ファイルが存在しない場合や読み込めなかった場合はnull。
     */
    @Nullable
    public static Bitmap load(@NonNull String path,
                              @Size(min = 1) int minWidth,
                              @Size(min = 1) int minHeight) {
        return load(path, minWidth, minHeight, new BitmapFactory.Options());
    }

    /**
     * ビットマップを読み込む。
     *
     * @param path      ビットマップのあるファイルのパス。
     * @param minWidth  読み込むビットマップの最小幅。1以上の数値。
     * @param minHeight 読み込むビットマップの最小高さ。1以上の数値。
     * @param options   ビットマップオプション。
     * @return 指定した大きさに合わせて間引いて読み込んだビットマップ。ファイルが存在しない場合や読み込めなかった場合はnull。
     */
    @Nullable
    public static Bitmap load(@NonNull String path,
                              @Size(min = 1) int minWidth,
                              @Size(min = 1) int minHeight,
                              @NonNull BitmapFactory.Options options) {
        // A missing file returns null before any decode; a file that exists but cannot be decoded
        // yields null from decodeFile.
        if (!new File(path).exists()) {
            return null;
        }
        // Same two-pass decode as the resource variant, mutating the caller's options in the same
        // way.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, minWidth, minHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * インサンプルサイズの値を得る。<br />
     * 画像の半分の高さと幅をインサンプルサイズで割った値が、どちらも指定した最小値以上である間、インサンプルサイズを2倍にしていく。
     *
     * @param options   ビットマップオプション。
     * @param minWidth  幅。
     * @param minHeight 高さ。
     * @return インサンプルサイズ。
     */
    @Size(min = 1)
    private static int calculateInSampleSize(@NonNull BitmapFactory.Options options,
                                             @Size(min = 1) int minWidth,
                                             @Size(min = 1) int minHeight) {
        // Raw height and width of image.
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Starts at 1, so an image no larger than the minimum on both sides is decoded at full
        // size. Example: 1000 high, 800 wide, minimum 100x100 gives halves 500 and 400. The loop
        // doubles 1 to 2 to 4 to 8 and stops at 8, where 62 falls below 100. The decode is then
        // 125x100, still no smaller than the minimum.
        int inSampleSize = 1;

        // One side above the minimum is enough to enter, but the loop needs both halves to stay at
        // the minimum: an image 1000 high and 150 wide with minimum 100x100 ends at 1, because 75
        // is below 100.
        if (height > minHeight || width > minWidth) {
            // 2で割る。
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 2で割った商が基準値以上のときは2の倍数を掛けていく
            while ((halfHeight / inSampleSize) >= minHeight &&
                    (halfWidth / inSampleSize) >= minWidth) {
                // Only powers of two are produced, matching the decoder, which rounds other sample
                // sizes down to a power of two.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * ビットマップをリサイズする。
     *
     * @param bitmap リサイズしたいビットマップ。null不可。
     * @param width  リサイズ後のビットマップの幅。1以上の数値。
     * @param height リサイズ後のビットマップの高さ。1以上の数値。
     * @return リサイズ後のビットマップ。何らかの事情によりビットマップが作成できなかった場合はnull。
     */
    @Nullable
    public static Bitmap resize(@NonNull Bitmap bitmap, @Size(min = 1) int width, @Size(min = 1) int height) {
        // Scales to exactly width x height with bilinear filtering and does not keep the aspect
        // ratio, so a 200x100 bitmap resized to 50x50 is squeezed more across than down.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * ギャラリーを呼び出すためのインテントを作成する。(出力サイズ指定/数値はpx(ピクセル) 単位)
     *
     * @param outputSize 出力サイズ。1以上の数値。
     * @return 作成したインテント。nullではない。
     */
    @NonNull
    public static Intent createGalleryCallIntent(@Size(min = 1) int outputSize) {
        // Asks for any image type and adds crop extras; these string keys only matter to an
        // activity that reads them. Passing outputSize as both aspect values asks for a square
        // crop, and return-data true asks for the cropped bitmap in the result's extras.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("aspectX", outputSize);
        intent.putExtra("aspectY", outputSize);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * ギャラリーを呼び出すためのインテントを作成する。(出力サイズ指定なし)
     *
     * @param aspectX アスペクト x 比。1以上の数値。
     * @param aspectY アスペクト y 比。1以上の数値。
     * @return 作成したインテント。nullではない。
     */
    @NonNull
    public static Intent createGalleryCallIntent(@Size(min = 1) int aspectX, @Size(min = 1) int aspectY) {
        // The crop box follows aspectX:aspectY with no fixed output size, and return-data false
        // asks for the result as a Uri, which loadBitmapByUri reads through getData().
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        return intent;
    }

    /**
     * ギャラリーから画像選択(写真選択)を行った際に、取得したUri情報からビットマップを読み込み、<br />
     * Exifなどの持っているオリエンテーションの情報に従って回転させたBitmapを返す。
     *
     * @param context 呼び出し元のコンテキスト。nullではない。
     * @param intent  ギャラリーから帰ってきたインテント。nullではない。
     * @param dp      選択されたImageViewに対する大きさ。1以上の数値。
     * @return 画像を短辺を基準に切り抜き、画像のオリエンテーションから再度回転をかけ、補正したBitmapを返す。
     */
    @Nullable
    public static Bitmap loadBitmapByUri(@NonNull Context context,
                                         @NonNull Intent intent,
                                         @Size(min = 1) int dp) {
        // The same value serves as both width and height, so the final crop is square.
        Log.d(TAG);
        return loadBitmapByUri(context, intent, dp, dp);
    }

    /**
     * ギャラリーから画像選択(写真選択)を行った際に、取得したUri情報からビットマップを読み込み、<br />
     * Exifなどの持っているオリエンテーションの情報に従って回転させたBitmapを返す。
     *
     * @param context 呼び出し元のコンテキスト。nullではない。
     * @param intent  ギャラリーから帰ってきたインテント。nullではない。
     * @param width   選択されたImageViewに対しての横幅x。1以上の数値。
     * @param height  選択されたImageViewに対しての縦幅y。1以上の数値。
     * @return 画像を短辺を基準に切り抜き、画像のオリエンテーションから再度回転をかけ、補正したBitmapを返す。
     */
    @Nullable
    public static Bitmap loadBitmapByUri(@NonNull Context context,
                                         @NonNull Intent intent,
                                         @Size(min = 1) int width,
                                         @Size(min = 1) int height) {
        // The Uri comes from getData(); when that is absent the action string is parsed as a Uri
        // instead, and a missing action or a parse exception gives null.
        Log.d(TAG);
        Uri uri = intent.getData();
        if (uri == null) {
            String action = intent.getAction();
            if (action == null) {
                return null;
            }
            try {
                uri = Uri.parse(action);
                if (uri == null) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
        ContentResolver contentResolver = context.getContentResolver();
        String scheme = uri.getScheme();
        // The scheme is lower-cased so FILE and file compare equal; a null scheme matches neither
        // branch below and ends in null.
        String lowerCaseScheme = scheme != null ? scheme.toLowerCase() : null;
        Bitmap bitmap;
        // Document Uris on API 19 and up are resolved by authority first. Otherwise the plain
        // scheme decides: file reads the path directly, content asks the provider, and any other
        // scheme returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            if (TextUtils.equals(uri.getAuthority(), "com.android.providers.media.documents")) {
                Log.d(TAG);
                // DBからデータを読み出す
                String[] splitImageUri = DocumentsContract.getDocumentId(uri).split(":");
                if (!isValidDocumentId(splitImageUri)) {
                    return null;
                }
                String selection = "_id=?";
                // Example: document id image:42 selects the row whose _id is 42 in the external
                // images table.
                String[] selectionArgs = new String[]{splitImageUri[1]};
                String[] imageInfo = getImageInfo(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                if (imageInfo == null) {
                    return null;
                }
                bitmap = loadRotatedBitmap(imageInfo, width, height);
            } else if (TextUtils.equals(uri.getAuthority(), "com.android.externalstorage.documents")) {
                Log.d(TAG);
                // ExternalStorage内にあるデータの読み出し
                String[] splitImageUri = DocumentsContract.getDocumentId(uri).split(":");
                if (!isValidDocumentId(splitImageUri)) {
                    return null;
                }
                // An id of the form "volume:relative/path": "primary" is primary external storage,
                // any other volume a removable one mounted under /storage.
                String volume = "primary".equalsIgnoreCase(splitImageUri[0])
                        ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + splitImageUri[0];
                // Example: primary:DCIM/a.jpg becomes the external storage directory plus
                // /DCIM/a.jpg, and sd1:Pictures/b.jpg becomes /storage/sd1/Pictures/b.jpg.
                bitmap = loadRotatedBitmap(volume + "/" + splitImageUri[1], width, height);
            } else if (TextUtils.equals(uri.getAuthority(), "com.google.android.apps.docs.storage")) {
                // Google Driveにあるデータは InputStream と OutputStream でキャッシュファイルにコピーしてから読み出す
                File googleDriveCacheFile = null;
                // The content is copied into the cache directory so EXIF orientation and the
                // sampled two-pass decode can work from a real file path. The code falls back to
                // the provider query path when the stream or cache file is null, the copy fails,
                // or an IOException is thrown, including when the cache file cannot be opened for
                // writing.
                try {
                    System.gc();
                    InputStream googleDriveInputStream = contentResolver.openInputStream(uri);
                    googleDriveCacheFile = loadCacheFileObjectFromGoogleDriveUri(context, contentResolver, uri);
                    if (googleDriveInputStream == null || googleDriveCacheFile == null) {
                        bitmap = loadBitmapByUri(context, uri, width, height, contentResolver);
                    } else {
                        String pathOfCacheFile = googleDriveCacheFile.getPath();
                        FileOutputStream fileOutputStream = new FileOutputStream(googleDriveCacheFile);
                        if (copyStream(googleDriveInputStream, fileOutputStream)) {
                            bitmap = loadRotatedBitmap(pathOfCacheFile, width, height);
                        } else {
                            bitmap = loadBitmapByUri(context, uri, width, height, contentResolver);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, e);
                    bitmap = loadBitmapByUri(context, uri, width, height, contentResolver);
                } finally {
                    // The cache copy is removed on every path once decoding is done; the decoded
                    // bitmap is already in memory, so deleting the file does not affect it.
                    if (googleDriveCacheFile != null && googleDriveCacheFile.exists()) {
                        boolean result = googleDriveCacheFile.delete();
                        Log.d(TAG, result);
                    }
                    System.gc();
                }
            } else {
                // Any other document authority goes straight to the provider query path.
                Log.d(TAG, uri.getAuthority());
                bitmap = loadBitmapByUri(context, uri, width, height, contentResolver);
            }
        } else if (TextUtils.equals(lowerCaseScheme, "file")) {
            // For file Uris the path is used as is, so EXIF orientation applies.
            String path = uri.getPath();
            if (path == null) {
                return null;
            }
            bitmap = loadRotatedBitmap(path, width, height);
        } else if (TextUtils.equals(lowerCaseScheme, "content")) {
            bitmap = loadBitmapByUri(context, uri, width, height, contentResolver);
        } else {
            return null;
        }
        // Every loaded bitmap is scaled and centre-cropped to exactly width x height, and
        // OPTIONS_RECYCLE_INPUT asks for the intermediate rotated bitmap to be recycled, so it
        // must not be used afterwards.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * True only for exactly two non-empty parts: image:42 passes, while primary: (split gives one
     * part) or a:b:c (three parts) is refused.
     */
    private static boolean isValidDocumentId(@NonNull String[] documentIds) {
        return (documentIds.length == 2 &&
                !TextUtils.isEmpty(documentIds[0]) &&
                !TextUtils.isEmpty(documentIds[1]));
    }

    /**
     * Asks the Uri itself for a file path and orientation, then decodes from that path. An
     * IllegalArgumentException or NullPointerException on the way, such as a null path reaching
     * new File, switches to MediaStore's own stream decode. That decode reads the full image with
     * no sample size and no rotation, though the final crop still sizes it.
     */
    @Nullable
    private static Bitmap loadBitmapByUri(@NonNull Context context,
                                          @NonNull Uri uri,
                                          int width,
                                          int height,
                                          @NonNull ContentResolver contentResolver) {
        Log.d(TAG);
        Bitmap bitmap;
        try {
            String[] imageInfo = getImageInfo(context, uri, null, null);
            if (imageInfo == null) {
                return null;
            }
            bitmap = loadRotatedBitmap(imageInfo, width, height);
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.e(TAG, e);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
            } catch (IOException e1) {
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Reads the file path and orientation columns from the first matching row; either string may
     * be null if the provider leaves the column empty. The cursor is closed in finally on every
     * path, including the early null return.
     */
    @Nullable
    private static String[] getImageInfo(@NonNull Context context,
                                         @NonNull Uri uri,
                                         @Nullable String selection,
                                         @Nullable String[] selectionArgs) {
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            // No cursor or no row: the image is not known to the provider.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int columnIndexFilePath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int columnIndexOrientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            String filePath = cursor.getString(columnIndexFilePath);
            String orientation = cursor.getString(columnIndexOrientation);
            return new String[]{filePath, orientation};
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Provider orientation is already in degrees; a null or non-numeric value fails to parse and
     * leaves 0, so the image stays unrotated, while 90 rotates by a quarter turn.
     */
    @Nullable
    private static Bitmap loadRotatedBitmap(@NonNull String[] imageInfo,
                                            @Size(min = 1) int width,
                                            @Size(min = 1) int height) {
        int orientation = 0;
        try {
            orientation = Integer.parseInt(imageInfo[1]);
        } catch (NumberFormatException ignored) {
        }
        Bitmap bitmap = load(imageInfo[0], width, height);
        return loadRotatedBitmap(bitmap, orientation);
    }

    /**
     * Takes the rotation from the file's EXIF tag instead: only the three plain rotations map to
     * degrees, and every other value, including mirrored orientations and a missing tag, leaves 0.
     * An IOException while reading EXIF returns null without trying to decode.
     */
    @Nullable
    private static Bitmap loadRotatedBitmap(@NonNull String path,
                                            @Size(min = 1) int width,
                                            @Size(min = 1) int height) {
        Log.d(TAG);
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }

        } catch (NumberFormatException ignored) {
        } catch (IOException e) {
            return null;
        }
        Bitmap bitmap = load(path, width, height);
        return loadRotatedBitmap(bitmap, orientation);
    }

    /**
     * A failed decode passes through as null, so rotate only ever receives a real bitmap.
     */
    @Nullable
    private static Bitmap loadRotatedBitmap(@Nullable Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        return rotate(bitmap, orientation);
    }

    /**
     * Rotates about the origin and createBitmap works out the new bounds, so 90 or 270 swaps the
     * sides: a 400x300 bitmap becomes 300x400. Filtering is off.
     */
    @NonNull
    private static Bitmap rotate(@NonNull Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Names, without creating, a file in the app cache directory taken from the provider's display
     * name. It gives null when the provider returns no row or the name is unusable; display name
     * photo.jpg gives cacheDir/photo.jpg.
     */
    @Nullable
    private static File loadCacheFileObjectFromGoogleDriveUri(@NonNull Context context,
                                                              @NonNull ContentResolver contentResolver,
                                                              @NonNull Uri uri) {
        String[] projection = new String[]{
                OpenableColumns.DISPLAY_NAME};
        Cursor returnCursor = null;
        try {
            returnCursor = contentResolver.query(uri, projection, null, null, null);
            if (returnCursor == null || !returnCursor.moveToFirst()) {
                return null;
            }
            String displayName = returnCursor.getString(0);
            // Only the last path segment of the provider's display name is kept, and "." and ".."
            // are refused, so the file stays directly inside the cache directory.
            String fileName = displayName != null ? new File(displayName).getName() : null;
            if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
                return null;
            }
            // A file already there under the same name is overwritten when the copy opens it for
            // writing.
            return new File(context.getCacheDir(), fileName);
        } finally {
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
    }

    /**
     * Copies in 4 KiB chunks until read() returns -1. An IOException from either stream is logged
     * and reported as false so the caller can fall back.
     */
    public static boolean copyStream(@NonNull InputStream in, @NonNull FileOutputStream out) {
        byte[] buffer = new byte[4 * 1024];
        int readBytes;
        try {
            while ((readBytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, e);
            return false;
        }
    }
}
