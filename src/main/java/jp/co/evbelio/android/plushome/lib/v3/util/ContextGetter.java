/*
 * Turns a preference, view, fragment or context into its application context. It returns null when
 * the source is null or is an activity that ViewCompat.isDestroyed reports as destroyed. Every
 * overload funnels into get(Context), so the result never refers to the activity itself.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.view.View;

public final class ContextGetter {
    private ContextGetter() {}

    @Nullable
    public static Context get(@Nullable Preference preference) {
        if (preference == null) {
            return null;
        }

        return get(preference.getContext());
    }

    @Nullable
    public static Context get(@Nullable View view) {
        if (view == null) {
            return null;
        }

        return get(view.getContext());
    }

    @Nullable
    public static Context get(@Nullable Fragment fragment) {
        if (fragment == null) {
            return null;
        }

        return get(fragment.getContext());
    }

    /**
     * Only activities are checked for destruction; any other context goes straight to
     * getApplicationContext.
     */
    @Nullable
    public static Context get(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            if (ViewCompat.isDestroyed((Activity) context)) {
                return null;
            }
        }

        return context.getApplicationContext();
    }
}
