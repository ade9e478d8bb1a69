/*
 * Shares one OkHttp client for asynchronous GET and JSON POST requests, and offers static helpers
 * that build URLs and percent-encoded query strings. getInstance builds the client once, with a
 * disk cache sized from the cache directory's filesystem, and records whether the INTERNET
 * permission was denied. When it was denied, get and post report a failure straight to the
 * callback instead of enqueueing. Responses pass through the nested Callback, which turns
 * unsuccessful, bodiless or unreadable responses into failures and hands the body string on,
 * either on the main thread or on OkHttp's worker thread. XmlCallback and JsonCallback turn that
 * string into a pull parser or a typed object.
 */
package jp.co.evbelio.android.plushome.lib.v3.web;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.evbelio.android.plushome.lib.v3.util.Localizer;
import jp.co.evbelio.android.plushome.lib.v3.util.Log;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Api {
    private static final String DISK_CACHE_NAME = "okHttpDiskCache";

    public static final String HTTP_PROTOCOL = "http://";
    public static final String HTTPS_PROTOCOL = "https://";

    /**
     * The disk cache is clamped between 5 MiB and 50 MiB by calculateDiskCacheSize.
     */
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private static final String QUERY_COUNTRY = "country";
    private static final String QUERY_LANGUAGE = "language";
    private static final String QUERY_SIZE = "size";
    private static final String QUERY_ANDROID_VERSION_CODE = "androidVersionCode";
    private static final String QUERY_APP_VERSION_CODE = "appVersionCode";

    public static final String TAG = "jp.co.evbelio.android.plushome.lib.v3.web.Api";

    /**
     * Created lazily by getInstance under the class lock; the context is used only during
     * construction, not kept.
     */
    @Nullable
    private static Api sInstance;

    @NonNull
    private final OkHttpClient mClient;
    /**
     * Checked once in the constructor and never refreshed, so every later request follows the
     * result of that first check.
     */
    private boolean mPermissionDenied;
    private static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    @NonNull
    public static synchronized Api getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new Api(context);
        }
        return sInstance;
    }

    private Api(@NonNull Context context) {
        // If building the Cache throws UnsupportedCharsetException, the error is logged and the
        // client is built without a disk cache.
        Cache cache = null;
        File cacheDirectory = new File(context.getCacheDir(), DISK_CACHE_NAME);
        try {
            cache = new Cache(cacheDirectory, calculateDiskCacheSize(cacheDirectory));
        } catch (UnsupportedCharsetException e) {
            Log.e(TAG, e);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);
        if (cache != null) {
            builder.cache(cache);
        }
        mClient = builder.build();

        mPermissionDenied = context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED;
    }

    @Nullable
    public OkHttpClient getClient() {
        // Returns null when the permission was denied, so callers using the raw client must handle
        // null rather than bypass the permission check.
        return mPermissionDenied ? null : mClient;
    }

    public void get(@NonNull String url, @Nullable Map<String, Object> parameters, @NonNull Callback callback) {
        // addParametersToUrl empties the caller's map after encoding it, so the same map can't be
        // passed twice.
        url = addParametersToUrl(url, parameters);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        if (mPermissionDenied) {
            // The call is created only to satisfy the callback signature and is never executed;
            // the failure is raised on the caller's thread and, by default, re-posted to the main
            // thread by Callback.onFailure.
            callback.onFailure(mClient.newCall(request), new IOException("permission denied."));
        } else {
            mClient.newCall(request).enqueue(callback);
        }
    }

    public void post(@NonNull String url, @NonNull JSONObject parameters, @NonNull Callback callback) {
        // The body is the object's JSON text sent with an application/json UTF-8 content type,
        // then handled like any other POST.
        RequestBody body = RequestBody.create(TYPE_JSON, parameters.toString());
        post(url, body, callback);
    }

    public void post(@NonNull String url, @NonNull RequestBody body, @NonNull Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        if (mPermissionDenied) {
            callback.onFailure(mClient.newCall(request), new IOException("permission denied."));
        } else {
            mClient.newCall(request).enqueue(callback);
        }
    }

    @NonNull
    public static String createUrl(@NonNull String domain, @NonNull String path, boolean useHttps) {
        return (useHttps ? HTTPS_PROTOCOL : HTTP_PROTOCOL).concat(domain).concat(path);
    }

    @NonNull
    public static Map<String, Object> createDefaultQuery(@NonNull Context context, @NonNull String size) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(QUERY_COUNTRY, Localizer.getCountryCode());
        parameters.put(QUERY_LANGUAGE, Localizer.getLanguageCodeWithCountry());
        parameters.put(QUERY_SIZE, size);
        parameters.put(QUERY_ANDROID_VERSION_CODE, Build.VERSION.SDK_INT);
        parameters.put(QUERY_APP_VERSION_CODE, getVersionCode(context));

        return parameters;
    }

    @NonNull
    public static String createInquiryUrl(@NonNull String baseUrl, @NonNull String appVersion, @Nullable String accountID) {
        // A null or empty account ID yields an empty "userId=" value rather than the text "null".
        if (TextUtils.isEmpty(accountID)) {
            accountID = "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl).append("?")
                .append("version=").append(encode(appVersion))
                .append("&board=").append(encode(Build.BOARD))
                .append("&brand=").append(encode(Build.BRAND))
                .append("&os=").append(encode(Build.VERSION.RELEASE))
                .append("&sdk=").append(Build.VERSION.SDK_INT)
                .append("&userId=").append(encode(accountID));
        return builder.toString();
    }

    /**
     * Falls back to 0 when the app's own package can't be found.
     */
    private static int getVersionCode(@NonNull Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            return manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @NonNull
    public static String encode(@Nullable CharSequence source) {
        // Null and empty input both give "", so a null parameter value produces "key=" in a query.
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String result;
        try {
            // Uses form encoding, so "a b&c" becomes "a+b%26c"; spaces turn into "+", not "%20".
            result = URLEncoder.encode(source.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unavailable, the text is returned unencoded.
            result = source.toString();
        }
        return result;
    }

    @NonNull
    public static String decode(@Nullable CharSequence source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String result;
        try {
            // Form decoding turns "+" back into a space, so "a+b%26c" becomes "a b&c".
            result = URLDecoder.decode(source.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            result = source.toString();
        }
        return result;
    }

    /**
     * Targets one fiftieth of the filesystem's total size, not its free space; for example 16 GiB
     * gives about 327 MiB, clamped to 50 MiB, and 100 MiB gives 2 MiB, raised to 5 MiB. If StatFs
     * rejects the path, the 5 MiB minimum is kept.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long blockCount;
            long blockSize;
            // The long getters exist only from API 18; older releases return ints, which are
            // widened to long before the multiplication, so the product doesn't overflow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockCount = statFs.getBlockCountLong();
                blockSize = statFs.getBlockSizeLong();
            } else {
                blockCount = statFs.getBlockCount();
                blockSize = statFs.getBlockSize();
            }
            size = blockCount * blockSize / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    @NonNull
    private String addParametersToUrl(@NonNull String url, @Nullable Map<String, Object> parameters) {
        if (parameters != null && parameters.size() != 0) {
            StringBuilder builder = new StringBuilder(url);
            if (url.contains("?")) {
                builder.append("&");
            } else {
                builder.append("?");
            }

            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                Object object = entry.getValue();
                if (object instanceof List) {
                    List list = (List) object;
                    for (Object value : list) {
                        builder.append(encode(entry.getKey())).append("[]=");
                        if (value == null) {
                            builder.append(encode(null));
                        } else {
                            builder.append(encode(value.toString()));
                        }
                        builder.append("&");
                    }
                } else {
                    builder.append(encode(entry.getKey())).append("=");
                    if (object == null) {
                        builder.append(encode(null));
                    } else {
                        builder.append(encode(object.toString()));
                    }
                    builder.append("&");
                }
            }
            parameters.clear();

            url = builder.substring(0, builder.length() - 1);
        }
        return url;
    }

    /**
     * The XmlPullParserException caught here comes from setInput; the abstract onCompleted(parser)
     * declares no checked exceptions, so subclasses must handle their own parse errors.
     */
    public abstract static class XmlCallback extends Callback {
        @Override
        protected void onCompleted(@NonNull Call call, @NonNull String responseString) throws IOException {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(responseString));
                onCompleted(parser);
            } catch (XmlPullParserException e) {
                // When delivery is on the main thread, onFailure posts onFailed again, so it runs
                // in a later main-thread message rather than immediately.
                onFailure(call, new IOException(e));
            }
        }

        protected abstract void onCompleted(@NonNull XmlPullParser parser);
    }

    /**
     * Parses the body according to the type token: exactly JSONObject or JSONArray go through
     * org.json, and every other type is parsed by Gson using the full generic type. The parsed
     * value may be null; for example, Gson yields null for an empty body.
     */
    public abstract static class JsonCallback<T> extends Callback {
        @NonNull
        private TypeToken<T> mToken;

        public JsonCallback(@NonNull TypeToken<T> token) {
            // Without the flag, results are delivered on the main thread.
            super();
            mToken = token;
        }

        public JsonCallback(@NonNull TypeToken<T> token, boolean callOnUiThread) {
            super(callOnUiThread);
            mToken = token;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onCompleted(@NonNull Call call, @NonNull String responseString) throws IOException {
            try {
                // Compares raw types with equals, so a subclass of JSONObject is not matched here
                // and falls through to Gson.
                if (mToken.getRawType().equals(JSONObject.class)) {
                    onCompleted((T) new JSONObject(responseString));
                } else if (mToken.getRawType().equals(JSONArray.class)) {
                    onCompleted((T) new JSONArray(responseString));
                } else {
                    onCompleted(new GsonBuilder().create().<T>fromJson(responseString, mToken.getType()));
                }
            } catch (JsonSyntaxException | JSONException e) {
                onFailure(call, new IOException(e));
            }
        }

        protected abstract void onCompleted(@Nullable T object);
    }

    /**
     * Only classes nested in Api can call the private constructors, so outside code uses this
     * class through XmlCallback or JsonCallback.
     */
    private abstract static class Callback implements okhttp3.Callback {
        /**
         * True by default; it decides whether onCompleted and onFailed are posted to the main
         * looper or run on whichever thread invokes the callback.
         */
        private boolean mUiThread;

        private Callback() {
            mUiThread = true;
        }

        private Callback(boolean callOnUiThread) {
            mUiThread = callOnUiThread;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            // Without main-thread delivery, onFailed runs directly on the calling thread, which is
            // OkHttp's worker thread for real calls and the caller's thread for permission
            // failures.
            if (!mUiThread) {
                onFailed(call, e);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailed(call, e);
                    }
                });
            }
        }

        @Override
        public void onResponse(final Call call, Response response) throws IOException {
            // Non-2xx responses are closed and reported as failures with an IOException that has no
            // message.
            if (!response.isSuccessful()) {
                response.close();
                onFailure(call, new IOException());
                return;
            }

            ResponseBody body = response.body();
            // A missing body is also reported as a failure whose IOException has no message.
            if (body == null) {
                onFailure(call, new IOException());
                return;
            }
            // The body is read fully on the OkHttp worker thread, so only the already-read string
            // is handed to the main thread; a read that fails is reported as a failure.
            final String responseString;
            try {
                responseString = body.string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }

            if (!mUiThread) {
                try {
                    // An IOException thrown while handling the body, for example by a subclass's
                    // parse step, becomes a failure on the same thread.
                    onCompleted(call, responseString);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onCompleted(call, responseString);
                        } catch (IOException e) {
                            onFailure(call, e);
                        }
                    }
                });
            }
        }

        protected abstract void onCompleted(@NonNull Call call, @NonNull String responseString) throws IOException;

        protected abstract void onFailed(@NonNull Call call, @NonNull IOException e);

        private void runOnUiThread(Runnable runnable) {
            // A Handler on the main looper is created for each post; runnables posted this way run
            // on the main thread in posting order.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }
}
