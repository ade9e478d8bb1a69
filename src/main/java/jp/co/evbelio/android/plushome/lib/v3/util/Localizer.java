/*
 * Reads lowercase country and language codes from the default locale, falling back to US or
 * English values when the locale or its code is missing.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Locale;

public final class Localizer {
    private Localizer() {}

    @NonNull
    public static String getCountryCode() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            locale = Locale.US;
        }
        String code = locale.getCountry();

        if (TextUtils.isEmpty(code)) {
            code = Locale.US.getCountry().toLowerCase();
        }
        return code.toLowerCase();
    }

    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            locale = Locale.ENGLISH;
        }
        String code = locale.getLanguage();

        if (TextUtils.isEmpty(code)) {
            code = Locale.ENGLISH.getLanguage();
        }
        return code.toLowerCase();
    }

    /**
     * Uses Locale.toString, so Japanese in Japan gives "ja_jp" with an underscore, while a
     * language-only locale gives just the language.
     */
    public static String getLanguageCodeWithCountry() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            locale = Locale.ENGLISH;
        }
        String code = locale.toString();

        if (TextUtils.isEmpty(code)) {
            code = Locale.ENGLISH.getLanguage();
        }
        return code.toLowerCase();
    }
}
