package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toast helper.
 */
public final class Toaster {

    private Toaster() {
    }

    /**
     * Show toast.
     *
     * @param context the context
     * @param text    the text id
     */
    public static void show(@NonNull Context context, @StringRes int text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show toast.
     *
     * @param context the context
     * @param text    the text
     */
    public static void show(@NonNull Context context, @NonNull String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show toast.
     *
     * @param context the context
     * @param text    the format text id
     * @param args    the arguments
     */
    public static void show(@NonNull Context context, @StringRes int text, @NonNull int... args) {
        // Arguments are formatted by Res.getString before a short toast is shown.
        show(context, Res.getString(context, text, args));
    }

    public static void show(@NonNull Context context, @StringRes int text, @NonNull String... args) {
        // Same as the int overload but with string format arguments.
        show(context, Res.getString(context, text, args));
    }
}
