package jp.co.evbelio.android.plus_antique_key;

/**
 * ホームアプリがインストールされているかを確認する Activity
 */
public class HomeInstallCheckActivity extends jp.co.evbelio.android.plus_theme.HomeInstallCheckActivity {
}
