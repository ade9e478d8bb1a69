/*
 * Shows the loading screen from LoadingActivity, then tries to open one of the configured plushome
 * theme screens once the delayed next() call runs. Coordination supplies the candidate intents in
 * resource order, and the first one that Starter reports as started ends this activity. When none
 * starts, including when the list is empty, a dialog asks the user to get the home app. Its button
 * opens the market page with a referrer built from this package name and any install referrer that
 * InstallReferrerReceiver saved earlier.
 */
package jp.co.evbelio.android.plus_theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.List;

import jp.co.evbelio.android.plushome.lib.v3.Coordination;
import jp.co.evbelio.android.plushome.lib.v3.util.Log;
import jp.co.evbelio.android.plushome.lib.v3.util.Pref;
import jp.co.evbelio.android.plushome.lib.v3.util.Starter;

/**
 * ホームアプリがインストールされているかを確認する Activity
 */
public class HomeInstallCheckActivity extends LoadingActivity {

    public static final String TAG = HomeInstallCheckActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void next() {
        Log.d(TAG);

        boolean started = false;
        final Context context = getApplicationContext();
        final List<Intent> intents = Coordination.getPlushomeThemeIntents(context);
        // Intents are tried in list order, and the loop stops at the first success, so at most one
        // home screen is opened.
        for (Intent intent : intents) {
            started = Starter.start(context, intent);
            if (started) {
                break;
            }
        }

        // The activity finishes here only on success; on failure it stays behind the dialog, and
        // the dialog's button finishes it.
        if (started) {
            finish();
        } else {
            showMarketDialog();
        }
    }

    /**
     * ホームアプリがインストールされていない場合、ダイアログを表示させる<br>
     */
    private void showMarketDialog() {
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.plushome_is_not_installed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final Context context = getApplicationContext();
                        // The base referrer is the market referrer prefix followed by this theme's
                        // package name; campaign parameters are appended after it.
                        String referrer = context.getString(R.string.url_market_referrer)
                                + context.getPackageName();
                        final String referrerInstall = Pref.s(
                                context, R.string.key_analytics_install_referrer);
                        // A saved value exists only if analytics logging was off when the install
                        // broadcast arrived, because InstallReferrerReceiver saves instead of
                        // logging in that case. Example: a saved 'utm_source=s&utm_medium=m'
                        // appends the source key and 's', skips campaign, then appends the medium
                        // key and 'm'.
                        if (!TextUtils.isEmpty(referrerInstall)) {
                            final Bundle params = InstallReferrerReceiver.createParams(
                                    context, referrerInstall);
                            {// source
                                final String source = params.getString("utm_source");
                                if (!TextUtils.isEmpty(source)) {
                                    referrer += context.getString(R.string.url_param_theme_source_key)
                                            + source;
                                }
                            }
                            {// campaign
                                final String campaign = params.getString("utm_campaign");
                                if (!TextUtils.isEmpty(campaign)) {
                                    referrer += context.getString(R.string.url_param_theme_campaign_key)
                                            + campaign;
                                }
                            }
                            {// medium
                                final String medium = params.getString("utm_medium");
                                if (!TextUtils.isEmpty(medium)) {
                                    referrer += context.getString(R.string.url_param_theme_medium_key)
                                            + medium;
                                }
                            }
                        }
                        // The market page opened is the home app's package, not this theme's; the
                        // referrer is what identifies this theme.
                        final String plushomePackage = context.getString(R.string.plushome_package_name);
                        Starter.startMarket(context, plushomePackage, referrer);
                        finish();
                    }
                })
                .create()
                .show();
    }
}
