/*
 * Receives the install referrer broadcast, decodes it and lets a subclass edit it through
 * editReferrer. It then either logs the referrer as an install event with its parameters or saves
 * it to preferences, depending on the analytics resource flag. HomeInstallCheckActivity later
 * reads the saved value to extend its market referrer.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import jp.co.evbelio.android.plus_theme.R;
import jp.co.evbelio.android.plushome.lib.v3.util.Analyzer;
import jp.co.evbelio.android.plushome.lib.v3.util.Pref;
import jp.co.evbelio.android.plushome.lib.v3.web.Api;

/**
 * Receive referrer.<br>
 * インストール時に、広告経由でインストールされたかを判断するための Receiver
 */
public abstract class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String EXTRA_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String referrer = intent.getStringExtra(EXTRA_REFERRER);
        referrer = editReferrer(context, Api.decode(referrer));
        // An empty referrer after editing stops all processing, so a subclass can drop a referrer
        // by returning an empty string.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        if (context.getResources().getBoolean(R.bool.analytics_log_event_enable)) {
            track(context, referrer);
        } else {
            save(context, referrer);
        }
    }

    private void track(@NonNull Context context, @NonNull String referrer) {
        final Bundle params = createParams(context, referrer);
        Analyzer.logWithParams(context, R.string.analytics_event_home_install, params);
    }

    private void save(@NonNull Context context, @NonNull String referrer) {
        Pref.set(context, R.string.key_analytics_install_referrer, referrer);
    }

    /**
     * Referrer の文字列から、各々のパラメータに分解する<br>
     */
    public static Bundle createParams(@NonNull Context context, @NonNull String referrer) {
        final Bundle params = new Bundle();
        final String[] args = referrer.split("&");
        for (String arg : args) {
            final String[] values = arg.split("=");
            // Pieces without '=' are dropped, only the text between the first and second '=' is
            // kept as the value, and a repeated key keeps its last value. Example:
            // 'utm_source=a&x&utm_medium=b' gives utm_source=a and utm_medium=b.
            if (values.length >= 2) {
                params.putString(values[0], values[1]);
            }
        }
        return params;
    }

    /**
     * 受信した referrer を編集する場合<br>
     * @param context コンテクスト
     * @param referrer デコード後の referrer 文字列
     * @return 編集後の referrer 文字列
     */
    @NonNull
    protected String editReferrer(@NonNull Context context, @NonNull String referrer) {
        return referrer;
    }
}
