/*
 * Static helpers over Android resources: they build formatted strings from a format resource with
 * string or resource-id arguments, parse a float from a string resource, list the resource ids
 * held in an array resource, and read a colour in a way that works across API levels.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * リソースの文字列系のユーティリティクラス。
 */
public final class Res {

    /**
     * Private so the class is never instantiated.
     */
    private Res() {
    }

    /**
     * フォーマット文字列にリソースの文字列を挟み込んだ文字列を取得する。
     *
     * @param context       コンテキスト。null不可。
     * @param formatId      フォーマットとなる文字列のID。
     * @param substitutions フォーマット内に順番に挟み込む文字列のリソースID。
     * @return フォーマットに挟み込んだリソースを返す。何事もなければnullになることはない。
     */
    @NonNull
    public static String getString(@NonNull Context context,
                                   @StringRes int formatId,
                                   @NonNull final @StringRes int... substitutions) {
        // Each id is resolved in order, so the nth id fills the nth placeholder; an empty list
        // formats with no arguments at all.
        final int len = substitutions.length;
        String[] strings = new String[len];
        for (int i = 0; i < len; i++) {
            strings[i] = context.getString(substitutions[i]);
        }
        return getString(context, formatId, strings);
    }

    /**
     * フォーマット文字列に文字列を挟み込んだ文字列を取得する。
     *
     * @param context       コンテキスト。null不可。
     * @param formatId      フォーマットとなる文字列のID。
     * @param substitutions フォーマット内に順番に挟み込む文字列。
     * @return フォーマットに挟み込んだリソースを返す。何事もなければnullにならない。
     */
    @NonNull
    public static String getString(@NonNull Context context,
                                   @StringRes int formatId,
                                   @NonNull final String... substitutions) {
        // The cast spreads the array as separate format arguments instead of passing it as one;
        // format %1$s / %2$s with A and B gives A / B.
        return context.getString(formatId, (Object[]) substitutions);
    }

    /**
     * リソースの文字列から小数点数を取得する。
     *
     * @param context コンテキスト。null不可。
     * @param id      リソースの文字列のID。
     * @return IDに対するリソースの文字列から抽出した小数点数。なんとしても取得できなかった場合当然例外が発生。
     */
    public static float getFloat(@NonNull Context context, @StringRes int id) {
        // No fallback: a string that is not a number throws NumberFormatException, while 1.5 gives
        // 1.5f.
        return Float.parseFloat(context.getString(id));
    }

    /**
     * 配列リソースのIDを取得する。
     *
     * @param context コンテキスト。null不可。
     * @param resId   配列リソースのID。
     * @return 配列リソースからIDを抽出した配列。何事もなければnullになることはない。
     */
    @NonNull
    public static int[] getResourceIdArray(@NonNull Context context, @ArrayRes int resId) {
        // Each slot holds the id its entry refers to, or 0 when the entry is not a reference; the
        // TypedArray is recycled in finally even if reading fails.
        TypedArray typedArray = context.getResources().obtainTypedArray(resId);
        int[] ids = new int[typedArray.length()];

        try {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = typedArray.getResourceId(i, 0);
            }
        } finally {
            typedArray.recycle();
        }

        return ids;
    }

    /**
     * 指定した色リソースIDに対応するカラー色を取得する。
     *
     * @param resources リソース。null不可。
     * @param colorId   色リソースID。
     * @return 指定した色リソースIDのカラー色。
     */
    @ColorInt
    public static int getColor(@NonNull Resources resources, @ColorRes int colorId) {
        // API 23 and up uses the theme-aware overload with no theme; older versions use the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(colorId, null);
        }
        //noinspection deprecation
        return resources.getColor(colorId);
    }
}
