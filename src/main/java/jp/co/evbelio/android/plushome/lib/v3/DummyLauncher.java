/*
 * Declares an activity with no behavior of its own, only a fixed log tag.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.support.v7.app.AppCompatActivity;

/**
 * ダミーのランチャー Activity
 */
public class DummyLauncher extends AppCompatActivity {

    public static final String TAG = "jp.co.evbelio.android.plushome.lib.v3.DummyLauncher";
}
