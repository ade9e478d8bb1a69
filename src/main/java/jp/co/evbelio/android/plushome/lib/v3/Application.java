/*
 * Sets up the optional analytics clients for the app process: Firebase Analytics and the Facebook
 * app events logger. A boolean resource, read once in onCreate, decides whether logging is on.
 * When it is on, both clients are created right away, and each getter tries creation again later
 * if its client is still null. When it is off, nothing is created and both getters always return
 * null, so callers must handle null.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.evbelio.android.plus_theme.R;
import jp.co.evbelio.android.plushome.lib.v3.util.Log;

public class Application extends android.app.Application {

    @Nullable
    private FirebaseAnalytics mFirebaseAnalytics;
    @Nullable
    private AppEventsLogger mAppEventsLogger;

    private boolean mLogEnable;

    @Override
    public void onCreate() {
        super.onCreate();
        mLogEnable = this.getResources().getBoolean(R.bool.analytics_log_event_enable);
        if (mLogEnable) {
            initializeFirebaseAnalytics();
            initializeFacebookAnalytics();
        }
    }

    @Nullable
    public FirebaseAnalytics getFirebaseAnalytics() {
        // The lazy retry covers a creation that failed in onCreate, because the create methods
        // return null on any Throwable.
        if (mFirebaseAnalytics == null && mLogEnable) {
            // 未初期化の場合は使用時に初期化
            initializeFirebaseAnalytics();
        }
        return mFirebaseAnalytics;
    }

    @Nullable
    public AppEventsLogger getAppEventsLogger() {
        if (mAppEventsLogger == null && mLogEnable) {
            // 未初期化の場合は使用時に初期化
            initializeFacebookAnalytics();
        }
        return mAppEventsLogger;
    }

    private void initializeFirebaseAnalytics() {
        // These guards make initialization idempotent: an existing client is never replaced, and
        // nothing is created while logging is disabled.
        if (mFirebaseAnalytics != null) {
            return;
        }
        if (!mLogEnable) {
            return;
        }
        mFirebaseAnalytics = createFirebaseAnalytics(this);
    }

    private void initializeFacebookAnalytics() {
        if (mAppEventsLogger != null) {
            return;
        }
        if (!mLogEnable) {
            return;
        }
        mAppEventsLogger = createAppEventLogger(this);
    }

    /**
     * Firebase のログ記録の初期化
     */
    @Nullable
    public static FirebaseAnalytics createFirebaseAnalytics(@NonNull Context context) {
        try {
            // The Firebase app is initialized explicitly before the analytics instance is
            // requested.
            FirebaseApp.initializeApp(context);
            return FirebaseAnalytics.getInstance(context);
        } catch (Throwable e) {
            // 初期化に失敗した場合は例外を記録して null を返す
            Log.e(GraphRequest.TAG, e);
        }
        return null;
    }

    /**
     * Facebook のログ記録の初期化
     */
    @Nullable
    public static AppEventsLogger createAppEventLogger(@NonNull Context context) {
        try {
            FacebookSdk.sdkInitialize(context);
            return AppEventsLogger.newLogger(context);
        } catch (Throwable e) {
            // 初期化に失敗した場合は例外を記録して null を返す
            Log.e(GraphRequest.TAG, e);
        }
        return null;
    }
}
