package jp.co.evbelio.android.plushome.lib.v3.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.BoolRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

/**
 * NEST SDKでの共通セッティングユーティリティクラス。<br/>
 * Resourcesの文字列からキーを生成してValueを取得したり、設定したりできる。<br/>
 * NEST SDKで共通利用している default shared preferences のセッティングをするため<br/>
 * それ以外のパラメータの設定は行えない。
 */
public final class Pref {

    private Pref() {
    }

    /**
     * キーから文字列を取得する。
     *
     * @param context コンテキスト。null不可。
     * @param key     キー。null不可。
     * @return 設定された文字列を返す。設定されていない場合null。
     */
    @Nullable
    public static String s(@NonNull Context context, @NonNull String key) {
        return get(context).getString(key, null);
    }

    /**
     * キーから文字列を取得する。
     *
     * @param context      コンテキスト。null不可。
     * @param key          キー。null不可。
     * @param defaultValue 設定されていない場合に返す文字列。nullを設定可。
     * @return 設定された文字列を返す。設定されていない場合にデフォルト値を設定しているとその値が返る。
     * データも存在せず、デフォルト値も設定していない場合null。
     */
    @Nullable
    public static String s(@NonNull Context context,
                           @NonNull String key,
                           @Nullable String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    /**
     * リソース(ID)から文字列を取得する。
     *
     * @param context コンテキスト。null不可。
     * @param id      文字列のId。
     * @return 設定された文字列を返す。設定されていない場合null。
     */
    @Nullable
    public static String s(@NonNull Context context, @StringRes int id) {
        return s(context, id, null);
    }

    /**
     * リソース(ID)から文字列を取得する。
     * 設定されていない場合にデフォルト値も設定できる。
     *
     * @param context      コンテキスト。null不可。
     * @param id           文字列のId。
     * @param defaultResId 設定されていない場合に返す文字列をデフォルトリソースIdにより指定。
     * @return 設定された文字列を返す。設定されていない場合にデフォルト値を設定しているとその値が返る。
     * データも存在せず、デフォルト値も設定していない場合null。
     */
    @Nullable
    public static String s(@NonNull Context context,
                           @StringRes int id,
                           @StringRes int defaultResId) {
        return s(context, id, context.getString(defaultResId));
    }

    /**
     * リソース(ID)から文字列を取得する。
     * 設定されていない場合にデフォルト値も設定できる。
     *
     * @param context      コンテキスト。null不可。
     * @param id           文字列のId。
     * @param defaultValue 設定されていない場合に返す文字列。nullを設定可。
     * @return 設定された文字列を返す。設定されていない場合にデフォルト値を設定しているとその値が返る。
     * データも存在せず、デフォルト値も設定していない場合null。
     */
    @Nullable
    public static String s(@NonNull Context context,
                           @StringRes int id,
                           @Nullable String defaultValue) {
        return get(context).getString(getKey(context, id), defaultValue);
    }

    /**
     * リソースIDから文字列を取得し、整数値に変換する。
     * また、何らかの事情により値が取得できなかった場合は、デフォルト値を返す。
     *
     * @param context      コンテキスト。null不可。
     * @param id           文字列のId。
     * @param defaultResId デフォルトリソースId。
     * @return 設定された整数値を返す。
     * <p>
     * データが存在しない場合と、{@link NumberFormatException}が発生した場合はデフォルト値を返す。
     * </p>
     */
    public static int sToIWithDefaultId(@NonNull Context context, @StringRes int id, @IntegerRes int defaultResId) {
        // The default is read before the stored value, so a missing integer resource throws even
        // when a value is stored.
        int defaultValue = context.getResources().getInteger(defaultResId);
        String value = s(context, id);
        // An empty or non-numeric string, such as one from a list preference, falls back to the
        // resource default.
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    /**
     * キーから文字列を設定する。<br />
     * null可。
     *
     * @param context コンテキスト。null不可。
     * @param key     キー。null不可。
     * @param value   文字列。null可。
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context context, @NonNull String key, @Nullable String value) {
        apply(get(context).edit().putString(key, value));
    }

    /**
     * リソース(ID)から文字列を設定する。<br />
     * null可。
     *
     * @param context コンテキスト。null不可。
     * @param id      文字列のId。
     * @param value   文字列。null可。
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context context, @StringRes int id, @Nullable String value) {
        apply(get(context).edit().putString(getKey(context, id), value));
    }

    /**
     * 整数値を取得する。<br />
     * デフォルト値は0。
     *
     * @param context コンテキスト。null不可。
     * @param id      文字列のId。
     * @return 設定された整数値を返す。データが存在しない場合はデフォルト値を返す。
     */
    public static int i(@NonNull Context context, @StringRes int id) {
        return i(context, id, 0);
    }

    /**
     * リソースIDから整数値を取得する。
     * 値が存在しない場合は、デフォルト値を返す。
     *
     * @param context      コンテキスト。null不可。
     * @param id           文字列のId。
     * @param defaultResId デフォルトリソースId。
     * @return 設定された整数値を返す。
     * データが存在しない場合はデフォルト値を返す。
     */
    public static int iWithDefaultId(@NonNull Context context, @StringRes int id, @IntegerRes int defaultResId) {
        int defaultValue = context.getResources().getInteger(defaultResId);
        return i(context, id, defaultValue);
    }

    /**
     * キーから整数値を取得する。
     * 値が存在しない場合は、デフォルト値を返す。
     * デフォルト値は、第3引数のリソースから取得する。
     *
     * @param context      コンテキスト。null不可。
     * @param key          キー。null不可。
     * @param defaultResId デフォルトリソースId。
     * @return 設定された整数値を返す。
     * データが存在しない場合はデフォルト値を返す。
     */
    public static int iWithDefaultId(@NonNull Context context,
                                     @NonNull String key,
                                     @IntegerRes int defaultResId) {
        int defaultValue = context.getResources().getInteger(defaultResId);
        return i(context, key, defaultValue);
    }

    /**
     * リソースIDから整数値を取得する。
     *
     * @param context      コンテキスト。null不可。
     * @param id           文字列のId。
     * @param defaultValue デフォルト値。
     * @return 設定された整数値を返す。
     * データが存在しない場合はデフォルト値を返す。
     */
    public static int i(@NonNull Context context, @StringRes int id, int defaultValue) {
        return i(context, getKey(context, id), defaultValue);
    }

    /**
     * キーから整数値を取得する。
     * 値が存在しない場合は、デフォルト値を返す。
     *
     * @param context      コンテキスト。null不可。
     * @param key          キー。null不可。
     * @param defaultValue デフォルト値。
     * @return 設定された整数値を返す。
     * データが存在しない場合はデフォルト値を返す。
     */
    public static int i(@NonNull Context context, @NonNull String key, int defaultValue) {
        // getInt throws ClassCastException if the key holds a value of another type, such as a
        // string saved by set(String).
        return get(context).getInt(key, defaultValue);
    }

    /**
     * リソースIDから整数値を取得する。
     * 値が存在しない場合は、指定されたdimenのピクセルサイズを返す。
     *
     * @param context コンテキスト。null不可。
     * @param id      文字列のId。
     * @param dimenId dimenのId。
     * @return 設定された整数値。存在しない場合はdimenのピクセルサイズ。
     */
    public static int d(@NonNull Context context,
                        @StringRes int id,
                        @DimenRes int dimenId) {
        int defaultValue = context.getResources().getDimensionPixelSize(dimenId);
        return i(context, id, defaultValue);
    }

    /**
     * 整数値をリソースIDを利用して設定する。
     *
     * @param context コンテキスト。null不可。
     * @param id      文字列のId。
     * @param value   整数値。
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context context, @StringRes int id, int value) {
        apply(get(context).edit().putInt(getKey(context, id), value));
    }

    /**
     * キーを用いて整数値を設定する。
     *
     * @param context コンテキスト。null不可。
     * @param key     キー。null不可。
     * @param value   整数値。
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context context, @NonNull String key, int value) {
        apply(get(context).edit().putInt(key, value));
    }

    /**
     * long値を取得する。
     * デフォルト値は0L。
     *
     * @param context コンテキスト。null不可。
     * @param id      文字列のId。
     * @return 設定された値を返す。値が存在しない場合はデフォルト値を返す。
     */
    public static long l(@NonNull Context context, @StringRes int id) {
        return l(context, id, 0L);
    }

    /**
     * long値を取得する。
     *
     * @param context      コンテキスト。null不可。
     * @param id           文字列のId。
     * @param defaultValue デフォルト値。
     * @return 設定された値を返す。値が存在しない場合はデフォルト値を返す。
     */
    public static long l(@NonNull Context context, @StringRes int id, long defaultValue) {
        return get(context).getLong(getKey(context, id), defaultValue);
    }

    /**
     * long値を取得する。
     * デフォルト値も指定できる。
     *
     * @param context      コンテキスト。null不可。
     * @param key          キー。null不可。
     * @param defaultValue デフォルト値。
     * @return 設定された値を返す。値が存在しない場合はデフォルト値を返す。
     */
    public static long l(@NonNull Context context, @NonNull String key, long defaultValue) {
        return get(context).getLong(key, defaultValue);
    }

    /**
     * long値を指定したリソースIDのキーの値として格納する。
     *
     * @param context コンテキスト。null不可。
     * @param id      文字列のId。
     * @param value   long値。
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context context, @StringRes int id, long value) {
        apply(get(context).edit().putLong(getKey(context, id), value));
    }

    /**
     * long値をキーの値として格納する。
     *
     * @param context コンテキスト。null不可。
     * @param key     キー。null不可。
     * @param value   long値。
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context context, @NonNull String key, long value) {
        apply(get(context).edit().putLong(key, value));
    }

    /**
     * ブール値を取得する。
     * デフォルトはfalseとなる。
     *
     * @param context コンテキスト。null不可。
     * @param id      文字列のId。
     * @return 存在する場合は値(true/false)を、なければfalseを返す。
     */
    public static boolean b(@NonNull Context context, @StringRes int id) {
        return b(context, id, false);
    }

    /**
     * ブール値を取得する。
     *
     * @param context        コンテキスト。null不可。
     * @param id             文字列のId。
     * @param defaultResBool デフォルト値のリソースId。
     * @return 存在する場合は値(true/false)を返す。値が存在しない場合はデフォルト値を返す。
     */
    public static boolean b(@NonNull Context context,
                            @StringRes int id,
                            @BoolRes int defaultResBool) {
        Resources resources = context.getResources();
        return b(context, id, resources.getBoolean(defaultResBool));
    }

    /**
     * ブール値を取得する。
     *
     * @param context        コンテキスト。null不可。
     * @param key            キー。null不可。
     * @param defaultResBool デフォルト値のリソースId。
     * @return 存在する場合は値(true/false)を返す。値が存在しない場合はデフォルト値を返す。
     */
    public static boolean b(@NonNull Context context, @NonNull String key, @BoolRes int defaultResBool) {
        Resources resources = context.getResources();
        return b(context, key, resources.getBoolean(defaultResBool));
    }

    /**
     * ブール値を取得する。(デフォルト値指定あり）
     *
     * @param context      コンテキスト。null不可。
     * @param id           文字列のId。
     * @param defaultValue デフォルト値。
     * @return 存在する場合は値(true/false)を返す。値が存在しない場合はデフォルト値を返す。
     */
    public static boolean b(@NonNull Context context,
                            @StringRes int id,
                            boolean defaultValue) {
        return b(context, getKey(context, id), defaultValue);
    }

    /**
     * ブール値を取得する。(デフォルト値指定あり）
     *
     * @param context      コンテキスト。null不可。
     * @param key          キー。null不可。
     * @param defaultValue デフォルト値。
     * @return 存在する場合は値(true/false)を返す。値が存在しない場合はデフォルト値を返す。
     */
    public static boolean b(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    /**
     * ブール値を設定する。
     *
     * @param context コンテキスト。null不可。
     * @param id      ブール値を設定するIDを選択。
     * @param value   ブール値。
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context context, @StringRes int id, boolean value) {
        apply(get(context).edit().putBoolean(getKey(context, id), value));
    }

    /**
     * ブール値を設定する。
     *
     * @param context コンテキスト。null不可。
     * @param key     ブール値を設定するキーを選択。null不可。
     * @param value   ブール値。
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context context, @NonNull String key, boolean value) {
        apply(get(context).edit().putBoolean(key, value));
    }

    /**
     * デフォルトシェアードプリファレンスを取得する。
     *
     * @param context コンテキスト。null不可。
     * @return デフォルトシェアードプリファレンス。非null値を返す。
     */
    @NonNull
    private static SharedPreferences get(@NonNull Context context) {
        // All accessors share the app's default preferences file, so keys must be unique across
        // everyone who uses this class.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * キーをStringリソースから取得する。
     *
     * @param context コンテキスト。null不可。
     * @param id      文字列Id。
     * @return リソースからの文字列を返す。
     */
    @NonNull
    private static String getKey(@NonNull Context context, @StringRes int id) {
        // A key referenced by resource id is the resource's string value. Two ids with the same
        // text therefore share one stored entry.
        return context.getString(id);
    }

    /**
     * デフォルト値Sharedpreferencesのエディターを適用する。
     *
     * @param editor デフォルト値Sharedpreferencesのエディター。null不可。
     */
    private static void apply(@NonNull SharedPreferences.Editor editor) {
        // apply writes asynchronously and exists from API 9. Older versions use commit, which
        // blocks the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * NEST SDK共通設定のプリファレンスをクリアする。
     *
     * @param context コンテキスト。null不可。
     */
    @SuppressLint("CommitPrefEdits")
    public static void clear(@NonNull Context context) {
        // Wipes every key in the default preferences file, not only keys written through this
        // class.
        apply(get(context).edit().clear());
    }
}
