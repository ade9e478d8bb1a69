/*
 * Builds and parses slash-separated keys made of several parts, and creates random UUID strings
 * for use as new keys.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import java.util.UUID;

public class CompositeKey {
    public static final String DELIMITER = "/";

    @NonNull
    public static String generate() {
        return UUID.randomUUID().toString();
    }

    /**
     * Each part goes through String.valueOf, so a null part becomes "null", and a part that
     * contains the delimiter will split into extra pieces later.
     */
    @NonNull
    public static String join(@NonNull Object... input) {
        final int length = input.length;
        if (length == 0) {
            return "";
        }
        else if (length == 1) {
            return String.valueOf(input[0]);
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(String.valueOf(input[i]));
            if (i < length - 1) {
                builder.append(DELIMITER);
            }
        }
        return builder.toString();
    }

    @NonNull
    public static String[] split(@Nullable String key, @Size(min = 0) int length) {
        if (key == null) {
            return empty(length);
        }

        String[] split = key.split(DELIMITER);
        if (split.length == 0) {
            return empty(length);
        }
        else if (split.length >= length) {
            return split;
        }

        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            if (i < split.length) {
                result[i] = split[i];
            }
            else {
                result[i] = "";
            }
        }
        return result;
    }

    @NonNull
    private static String[] empty(@Size(min = 0) int length) {
        String[] result = new String[length];
        for (int i = 0; i < result.length; i++) {
            result[i] = "";
        }
        return result;
    }
}
