/*
 * The app's icon picker: shows the icons of R.array.icon_list, as PacksActivity's usage says.
 */
package jp.co.evbelio.android.plus_theme;

import android.os.Bundle;

import jp.co.evbelio.android.plushome.lib.v3.PacksActivity;
import jp.co.evbelio.android.plushome.lib.v3.util.Log;

/**
 * アイコン一覧を表示する Activity
 */
public class IconPacksActivity extends PacksActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG);

        setIconListResourceId(R.array.icon_list);

        super.onCreate(savedInstanceState);
    }
}
