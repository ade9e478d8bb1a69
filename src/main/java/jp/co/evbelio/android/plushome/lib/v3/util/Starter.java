package jp.co.evbelio.android.plushome.lib.v3.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.net.URISyntaxException;

import jp.co.evbelio.android.plus_theme.R;
import jp.co.evbelio.android.plushome.lib.v3.DummyLauncher;

/**
 * Start helper class that provides methods which might fail to start activity.
 * <p/>
 */
public final class Starter {

    private Starter() {
    }

    /**
     * Start market.
     * <p/>
     * Start market application if available. If market is not available, start
     * browser.
     *
     * @param context     the context
     * @param packageName the package name to install
     * @param referrer    the referrer
     * @return return true if succeeds
     */
    @MainThread
    public static boolean startMarket(@NonNull Context context, @NonNull String packageName, @Nullable String referrer) {
        // Market app intent is tried first; the web URL is only used when no activity resolves it.
        Intent mkt = createMarket(context, packageName, referrer);

        if (isAvailable(context, mkt)) {
            return start(context, mkt, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // As in createMarket, an empty or null referrer is formatted as an empty string.
            String url = context.getString(R.string.url_market_web, packageName, TextUtils.isEmpty(referrer) ? "" : referrer);
            return startBrowser(context, url);
        }
    }

    /**
     * Create market application.
     *
     * @param context     the context
     * @param packageName the package name to install
     * @param referrer    the referrer
     * @return return the market application
     */
    @NonNull
    public static Intent createMarket(@NonNull Context context, @NonNull String packageName, @Nullable String referrer) {
        // An empty or null referrer is formatted as an empty string so the URL never carries
        // "null".
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(
                R.string.url_market_app, packageName, TextUtils.isEmpty(referrer) ? "" : referrer)));
    }

    /**
     * Start browser.
     *
     * @param context the context
     * @param url     the URL to open
     * @return return true if succeeds
     */
    @MainThread
    public static boolean startBrowser(@NonNull Context context, @NonNull String url) {
        return start(context, createBrowser(url), Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Start application management page.
     *
     * @param context the context
     * @return return true if succeeds
     */
    @MainThread
    public static boolean startAppManage(@NonNull Context context, @NonNull String packageName) {
        // Builds a "package:<name>" URI, which the app details settings screen expects.
        Uri uri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // NEW_TASK is added here rather than passed as flags, so start keeps the intent's other
        // flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(context, intent);
    }

    /**
     * Create browser.
     *
     * @return return implicit intent for browser.
     */
    @NonNull
    private static Intent createBrowser(@NonNull String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Start accessibility settings.
     *
     * @param context the context
     * @return return true if succeeds
     */
    @MainThread
    public static boolean startAccessibilitySettings(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(context, intent);
    }

    /**
     * Start uninstall application.
     *
     * @param context     the context
     * @param packageName the package name to uninstall
     * @return return true if succeeds
     */
    @MainThread
    public static boolean startUninstall(@NonNull Context context, @NonNull String packageName) {
        Uri uri = Uri.fromParts("package", packageName, null);
        // No NEW_TASK flag, so with a non-Activity context startActivity may throw and this
        // returns false.
        return start(context, new Intent(Intent.ACTION_DELETE, uri));
    }

    /**
     * Start uninstall application.
     *
     * @param activity    the activity to start
     * @param packageName the package name to uninstall
     * @param requestCode the request code
     */
    @MainThread
    public static void startUninstall(@NonNull Activity activity, @NonNull String packageName, int requestCode) {
        Uri uri = Uri.fromParts("package", packageName, null);
        startForResult(activity, new Intent(Intent.ACTION_DELETE, uri), requestCode);
    }

    /**
     * Start default launcher chooser.
     * <p/>
     * Request default launcher chooser. User need manually choose a default
     * launcher. If user previously chose a default launcher, launcher chooser
     * will not appear. Enabling the {@link DummyLauncher} component before
     * starting the chooser, then user will always get the chooser and choose
     * one launcher. After starting the chooser, disable the
     * {@link DummyLauncher} again.
     *
     * @param activity the activity
     * @return return true if succeeds
     */
    public static boolean startDefaultLauncherChooser(@NonNull Activity activity) {
        // Application context is used so the chooser start does not depend on the activity's task.
        Context applicationContext = activity.getApplicationContext();
        PackageManager pm = applicationContext.getPackageManager();
        ComponentName componentName = new ComponentName(applicationContext, DummyLauncher.class);

        // Enable the dummy launcher here, or not asking default launcher
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // A HOME intent with two launchers enabled forces the system to show the chooser.
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Disabling right after start relies on the chooser already having been requested; failure
        // still disables.
        boolean result = start(applicationContext, selector);

        // Disable dummy launcher after starting the chooser
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        return result;
    }

    /**
     * Start activity.
     *
     * @param context  the context
     * @param activity the activity to start
     * @return return true if succeeds
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Class<?> activity) {
        // -1 is the sentinel for "leave the intent's flags untouched".
        return start(context, activity, -1);
    }

    /**
     * Start activity.
     *
     * @param context  the context
     * @param activity the activity class to start
     * @param flags    the intent flags or leave empty
     * @return return true if succeeds
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Class<?> activity, int flags) {
        return start(context, new Intent(context, activity), flags);
    }

    /**
     * Start activity.
     *
     * @param context the context
     * @param intent  the intent to start
     * @return return true if succeeds
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Intent intent) {
        return start(context, intent, -1);
    }

    /**
     * Start activity.
     *
     * @param context the context
     * @param intent  the intent to start
     * @param flags   the intent flags or leave empty
     * @return return true if succeeds
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Intent intent, int flags) {
        // setFlags replaces every existing flag on the intent, not only adds to it.
        try {
            if (flags != -1) {
                intent.setFlags(flags);
            }

            // Any exception, such as no matching activity, is turned into a false result.
            context.startActivity(intent);
            return true;
        } catch (Exception ignored) {
            // ignored
        }
        return false;
    }

    /**
     * Start activity for result.
     *
     * @param activity       the activity to start
     * @param intent         the intent to start
     * @param chooserTitleId the title for choose
     * @param request        the request code
     * @return return true is succeeds
     */
    @MainThread
    public static boolean startForResult(@NonNull Activity activity, @NonNull Intent intent,
                                         @StringRes int chooserTitleId, int request) {
        Context context = activity.getApplicationContext();
        if (context == null) {
            return false;
        }

        try {
            // Ids of zero or below mean no chooser; the intent is started directly.
            if (chooserTitleId > 0) {
                String title = context.getString(chooserTitleId);
                activity.startActivityForResult(Intent.createChooser(intent, title), request);
            } else {
                activity.startActivityForResult(intent, request);
            }
            return true;

        } catch (Exception ignored) {
            // ignored
        }
        return false;
    }

    /**
     * Start activity for result.
     *
     * @param activity the activity to start
     * @param intent   the intent to start
     * @param request  the request code
     * @return return true if succeeds
     */
    @MainThread
    public static boolean startForResult(@NonNull Activity activity, @NonNull Intent intent, int request) {
        // The inner call catches its own exceptions and reports them as false, which is returned.
        try {
            return startForResult(activity, intent, 0, request);
        } catch (Exception ignored) {
            // ignored
        }
        return false;
    }

    /**
     * Check if specified activity is available on current device.
     *
     * @param context  the context
     * @param activity the activity to check
     * @return return true if available
     */
    public static boolean isAvailable(@NonNull Context context, @NonNull Intent activity) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity can reach.
        return pm.queryIntentActivities(activity, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Parse a URI starting with intent: scheme into a new Intent instance.
     *
     * @param intentString the intent uri string
     * @return return null if failed
     */
    @Nullable
    public static Intent parseIntent(@Nullable String intentString) {
        if (intentString == null) {
            return null;
        }

        try {
            // Flag 0 parses the string with default intent URI rules; a syntax error yields null.
            return Intent.parseUri(intentString, 0);
        } catch (URISyntaxException e) {
            // ignored
        }
        return null;
    }
}
