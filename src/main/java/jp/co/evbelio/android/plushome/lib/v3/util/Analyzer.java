/*
 * Sends analytics events to both Firebase Analytics and the Facebook app-events logger with one
 * call. Each public entry resolves string resources and builds a fresh Bundle of string
 * parameters. It then funnels into the private log, which trims the event name and forwards it to
 * whichever of the two loggers could be obtained for the context. Names, keys and values are
 * shortened by cut to fixed limits, and at most 25 parameters are copied. Purchases take their own
 * path so each service gets its own purchase event and currency key.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

import jp.co.evbelio.android.plus_theme.R;
import jp.co.evbelio.android.plushome.lib.v3.Application;

public final class Analyzer {
    /**
     * Limits applied through cut and addParams: event names keep 32 characters, at most 25
     * parameters are copied, keys keep 40 characters and values keep 100.
     */
    private static final int EVENT_MAX_LENGTH = 32;
    private static final int PARAM_MAX_SIZE = 25;
    private static final int PARAM_KEY_MAX_LENGTH = 40;
    private static final int PARAM_VALUE_MAX_LENGTH = 100;

    private Analyzer() {}

    /**
     * Logs a purchase in yen to each service that is available. Firebase gets its standard
     * purchase event with currency and value params; the Facebook logger gets the amount as the
     * event's value to sum, plus a currency param under a resource-defined key. Unlike log, these
     * names are not passed through cut.
     */
    public static void logPurchase(@NonNull Context context, double amount) {
        FirebaseAnalytics analytics = getFirebaseAnalytics(context);
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "JPY");
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
            analytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
        }

        AppEventsLogger logger = getAppEventsLogger(context);
        if (logger != null) {
            Bundle bundle = new Bundle();
            bundle.putString(context.getString(R.string.analytics_key_ltv_currency), "JPY");
            logger.logEvent(context.getString(R.string.analytics_event_ltv_purchase), amount, bundle);
        }
    }

    public static void log(@NonNull Context context, @StringRes int event) {
        log(context, context.getString(event), null);
    }

    public static void log(@NonNull Context context, @NonNull String event) {
        log(context, event, null);
    }

    public static void logWithParams(@NonNull Context context,
                                     @StringRes int event, @StringRes int key, @StringRes int value) {
        logWithParams(context, context.getString(event), context.getString(key), context.getString(value));
    }

    public static void logWithParams(@NonNull Context context,
                                     @StringRes int event, @StringRes int key, @NonNull String value) {
        logWithParams(context, context.getString(event), context.getString(key), value);
    }

    /**
     * Sends a single key/value parameter, with the key cut to 40 and the value to 100 characters
     * before the event is logged.
     */
    public static void logWithParams(@NonNull Context context,
                                     @NonNull String event, @NonNull String key, @NonNull String value) {
        Bundle params = new Bundle();
        addParam(params, key, PARAM_KEY_MAX_LENGTH, value, PARAM_VALUE_MAX_LENGTH);
        log(context, event, params);
    }

    public static void logWithParams(@NonNull Context context,
                                     @StringRes int event, @NonNull Bundle params) {
        logWithParams(context, context.getString(event), params);
    }

    /**
     * Copies the caller's bundle into a new one instead of sending it directly, so the caller's
     * bundle is not trimmed or changed.
     */
    public static void logWithParams(@NonNull Context context, @NonNull String event,
                                     @NonNull Bundle params) {
        Set<String> keys = params.keySet();
        Bundle bundle = new Bundle();
        addParams(params, bundle, keys, PARAM_KEY_MAX_LENGTH, PARAM_VALUE_MAX_LENGTH);
        log(context, event, bundle);
    }

    /**
     * i counts only params actually added, so skipped entries don't use up the 25 slots. Which
     * params survive past 25 depends on the key set's iteration order. Bundle.getString yields
     * null for non-String values, so those are dropped along with empty strings.
     */
    private static void addParams(@NonNull Bundle source, @NonNull Bundle sink, @NonNull Set<String> keys, int keyMaxLength, int valueMaxLength) {
        int i = 0;
        for (String key : keys) {
            if (i >= PARAM_MAX_SIZE) {
                break;
            }
            String value = source.getString(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            addParam(sink, key, keyMaxLength, value, valueMaxLength);
            i++;
        }
    }

    private static void addParam(@NonNull Bundle bundle,
                                  @NonNull String key, int keyMaxLength,
                                  @NonNull String value, int valueMaxLength) {
        String k = cut(key, keyMaxLength);
        String v = cut(value, valueMaxLength);
        bundle.putString(k, v);
    }

    /**
     * Each service is looked up on its own, so a missing one only skips that service; params may
     * be null for events without parameters.
     */
    private static void log(@NonNull Context context, @NonNull String event, @Nullable Bundle params) {
        String name = cut(event, EVENT_MAX_LENGTH);

        FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics(context);
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(name, params);
        }

        AppEventsLogger appEventsLogger = getAppEventsLogger(context);
        if (appEventsLogger != null) {
            appEventsLogger.logEvent(name, params);
        }
    }

    /**
     * Keeps the end of the string, not the start: for "abcdefgh" with maxLength 5, start is 3 and
     * the result is "defgh". Strings at or under the limit come back unchanged.
     */
    @NonNull
    private static String cut(@NonNull String value, int maxLength) {
        int length = value.length();
        if (length <= maxLength) {
            return value;
        }

        int start = length - maxLength;
        return value.substring(start);
    }

    /**
     * Uses the instance held by the Application when the context is the Application itself; any
     * other context goes through the static factory. Null means no logger is available and the
     * event is skipped for this service.
     */
    @Nullable
    private static FirebaseAnalytics getFirebaseAnalytics(@NonNull Context context) {
        if (context instanceof Application) {
            Application application = (Application) context;
            return application.getFirebaseAnalytics();
        }

        return Application.createFirebaseAnalytics(context);
    }

    /**
     * Same lookup as getFirebaseAnalytics, for the Facebook app-events logger.
     */
    @Nullable
    private static AppEventsLogger getAppEventsLogger(@NonNull Context context) {
        if (context instanceof Application) {
            Application application = (Application) context;
            return application.getAppEventsLogger();
        }

        return Application.createAppEventLogger(context);
    }
}
