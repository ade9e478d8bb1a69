/*
 * Reads typed values from a Bundle or an Intent's extras with defaults, treating a null or empty
 * bundle as holding no values. The two-bundle overloads consult the first bundle and fall back to
 * the second. The string and emptiness checks treat an empty string like a missing one. None of
 * the methods modify the bundles.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public final class Bundler {
    private Bundler() {}

    public static boolean b(@Nullable Bundle inputBundle,
                            @NonNull String key) {
        return b(inputBundle, key, false);
    }

    public static boolean b(@Nullable Bundle inputBundle,
                            @NonNull String key,
                            boolean defaultValue) {
        if (inputBundle == null || inputBundle.isEmpty()) {
            return defaultValue;
        }

        return inputBundle.getBoolean(key, defaultValue);
    }

    /**
     * The second bundle is read only when the first is null or empty. If the first has any
     * entries, its value or defaultValue is returned even when it lacks the key.
     */
    public static boolean b(@Nullable Bundle inputBundle,
                            @Nullable Bundle extraInputBundle,
                            @NonNull String key,
                            boolean defaultValue) {
        if (inputBundle != null && !inputBundle.isEmpty()) {
            return inputBundle.getBoolean(key, defaultValue);
        }

        if (extraInputBundle != null && !extraInputBundle.isEmpty()) {
            return extraInputBundle.getBoolean(key, defaultValue);
        }

        return defaultValue;
    }

    public static int i(@Nullable Bundle inputBundle,
                        @NonNull String key) {
        return i(inputBundle, key, 0);
    }

    public static int i(@Nullable Bundle inputBundle,
                        @NonNull String key,
                        int defaultValue) {
        if (inputBundle == null || inputBundle.isEmpty()) {
            return defaultValue;
        }

        return inputBundle.getInt(key, defaultValue);
    }

    /**
     * Unlike the boolean version, a missing key in a non-empty first bundle falls through to the
     * second, with Integer.MIN_VALUE marking the miss. A stored value of exactly Integer.MIN_VALUE
     * is therefore also treated as missing, and the second bundle or defaultValue is used.
     */
    public static int i(@Nullable Bundle inputBundle,
                        @Nullable Bundle extraInputBundle,
                        @NonNull String key,
                        int defaultValue) {
        if (inputBundle != null && !inputBundle.isEmpty()) {
            int value = inputBundle.getInt(key, Integer.MIN_VALUE);
            if (value != Integer.MIN_VALUE) {
                return value;
            }
        }

        if (extraInputBundle != null && !extraInputBundle.isEmpty()) {
            return extraInputBundle.getInt(key, defaultValue);
        }

        return defaultValue;
    }

    public static boolean isEmpty(@Nullable Intent intent,
                                  @NonNull String key) {
        return intent == null || isEmpty(intent.getExtras(), key);
    }

    /**
     * Only character sequences are checked for length; any other non-null value, such as zero,
     * false or an empty array, counts as present.
     */
    public static boolean isEmpty(@Nullable Bundle inputBundle,
                                  @NonNull String key) {
        if (inputBundle == null || inputBundle.isEmpty()) {
            return true;
        }

        // Theoretically retrieves all type of Objects [getSerializable, getCharSequence, ...]
        Object object = inputBundle.get(key);
        if (object == null) {
            return true;
        }

        if (object instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) object;
            return TextUtils.isEmpty(charSequence);
        }

        return false;
    }

    public static String s(@Nullable Intent intent, @NonNull String key) {
        return s(intent, key, null);
    }

    /**
     * With a null intent the result is null whatever defValue is; otherwise the extras are read as
     * a bundle.
     */
    public static String s(@Nullable Intent intent, @NonNull String key, @Nullable String defValue) {
        if (intent == null) {
            return null;
        }

        return s(intent.getExtras(), key, defValue);
    }

    @Nullable
    public static String s(@Nullable Bundle inputBundle,
                           @NonNull String key) {
        return s(inputBundle, key, null);
    }

    /**
     * An empty string, a missing key or a non-String value all yield defValue; for example, a
     * stored "" with defValue "x" returns "x".
     */
    @Nullable
    public static String s(@Nullable Bundle inputBundle,
                           @NonNull String key,
                           @Nullable String defValue) {
        String str = null;

        if (inputBundle != null && !inputBundle.isEmpty()) {
            str = inputBundle.getString(key);
        }

        if (!TextUtils.isEmpty(str)) {
            return str;
        }

        return defValue;
    }
}
