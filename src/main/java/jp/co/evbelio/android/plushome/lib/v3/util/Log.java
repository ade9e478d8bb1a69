/*
 * Wraps android.util.Log so each line is prefixed with the simple class name, method and line
 * number found at a fixed depth of the current stack trace. It also offers nanosecond timers that
 * print elapsed time in milliseconds.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Log {
    private Log() {}

    public static void d(@NonNull String tag) {
        android.util.Log.d(tag, getInformation());
    }

    /**
     * No separator is placed between the prefix and the message, whereas e adds a space.
     */
    public static void d(@NonNull String tag, @Nullable Object message) {
        android.util.Log.d(tag, getInformation() + message);
    }

    public static void e(@NonNull String tag, @Nullable Object message) {
        android.util.Log.e(tag, getInformation() + " " + message);
    }

    public static void e(@NonNull String tag, @Nullable Throwable throwable) {
        android.util.Log.e(tag, getInformation() + " " + ((throwable == null) ? "null" : (throwable.toString() + " " + throwable.getMessage())));
    }

    public static long t() {
        return System.nanoTime();
    }

    /**
     * Elapsed time is converted with a float divide, so 2,500,000 ns prints as 2.5 ms.
     */
    public static long t(@NonNull String tag, @Nullable String message, long nanoTime) {
        android.util.Log.d(tag, "time " + message + " " + (System.nanoTime() - nanoTime) / 1000000f + " ms");

        // 指定した場所からの OR 前回の t からの指定どちらも可
        return System.nanoTime();
    }

    @NonNull
    private static String getInformation() {
        return getStack(5);
    }

    /**
     * The depth is a fixed frame index from the top of the current stack. It stays correct only
     * while the same chain of calls sits between the public method and here; adding or removing a
     * call level reports a different frame. A short stack or a missing frame yields an empty
     * prefix, and native frames get an N suffix.
     */
    @NonNull
    private static String getStack(final int depth) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements == null) {
            return "";
        }
        if (elements.length <= depth) {
            return "";
        }
        StackTraceElement element = elements[depth];
        if (element == null) {
            return "";
        }

        String className = element.getClassName();
        int lastPeriod = className.lastIndexOf(".");
        if (lastPeriod != -1) {
            className = className.substring(lastPeriod + 1);
        }
        return className + "." + element.getMethodName()
                + "[" + element.getLineNumber() + "]"
                + (element.isNativeMethod() ? "N" : "");
    }
}
