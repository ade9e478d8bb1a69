/*
 * Builds launch intents for the plushome theme screens listed in a string-array resource and keeps
 * only those that Starter reports as available.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.android.plus_theme.R;
import jp.co.evbelio.android.plushome.lib.v3.util.CompositeKey;
import jp.co.evbelio.android.plushome.lib.v3.util.Starter;

public class Coordination {

    public static final String EXTRA_THEME_PACKAGE = "OPEN_THEME_PACKAGE";
    public static final String EXTRA_THEME_TITLE = "OPEN_THEME_TITLE";

    @NonNull
    public static List<Intent> getPlushomeThemeIntents(@NonNull final Context context) {
        final List<Intent> result = new ArrayList<>();
        for (String str : context.getResources().getStringArray(R.array.plushome_theme_packages)) {
            // An entry must split into exactly two parts, used as the package and class of the
            // component; any other entry is skipped.
            final String[] keys = CompositeKey.split(str, 2);
            if (keys.length != 2) {
                continue;
            }
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(keys[0], keys[1]));

            // NOTE: テーマアプリがどこから開かれたかの情報
            intent.putExtra(EXTRA_THEME_PACKAGE, context.getPackageName());
            intent.putExtra(EXTRA_THEME_TITLE, context.getString(R.string.app_name));

            // NEW_TASK is needed because callers such as HomeInstallCheckActivity start these
            // intents from an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Starter.isAvailable(context, intent)) {
                result.add(intent);
            }
        }
        return result;
    }
}
