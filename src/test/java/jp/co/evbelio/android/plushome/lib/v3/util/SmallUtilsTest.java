/*
 * Exercises the package's small static helpers under Robolectric by calling each one directly and
 * checking its return value or the side effect a shadow records. Bundler is checked for typed
 * reads with defaults, CompositeKey for joining and splitting, ContextGetter for lookup, Localizer
 * under a changed default locale, Log through ShadowLog, Sleeper through timing, and Toaster and
 * Res through resource formatting. The only state the tests share is the application from setUp.
 * The locale test puts the process-wide default back in a finally block, so tests that run after
 * it are not affected.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.util.Log;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.co.evbelio.android.plus_theme.R;

/** Bundler, CompositeKey, ContextGetter, Localizer, Log, Sleeper, Toaster and Res. */
@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {

    /**
     * Robolectric's application, compared by identity in the ContextGetter test and used as the
     * context for toasts and resource lookups.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a one-entry bundle and picks the put method by runtime type; anything that is not a
     * Boolean or Integer is cast to String, so a null value is stored through putString.
     */
    private static Bundle bundle(String key, Object value) {
        final Bundle bundle = new Bundle();
        if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else {
            bundle.putString(key, (String) value);
        }
        return bundle;
    }

    @Test
    public void bundlerReadsWithDefaultsAndFallbacks() {
        // A null bundle gives false from the two-argument form, and the three-argument form
        // returns the given default when the key is absent.
        assertFalse(Bundler.b(null, "k"));
        assertTrue(Bundler.b(new Bundle(), "k", true));
        assertTrue(Bundler.b(bundle("k", true), "k"));
        // a non-empty first bundle wins for booleans, even without the key
        assertFalse(Bundler.b(bundle("other", 1), bundle("k", true), "k", false));
        assertTrue(Bundler.b(null, bundle("k", true), "k", false));

        // Ints default to 0 for a null bundle; with both bundles null, the default 9 passed in
        // comes back.
        assertEquals(0, Bundler.i(null, "k"));
        assertEquals(3, Bundler.i(bundle("k", 3), "k"));
        // for ints the extra bundle is read when the first lacks the key
        assertEquals(5, Bundler.i(bundle("other", 1), bundle("k", 5), "k", 0));
        assertEquals(3, Bundler.i(bundle("k", 3), bundle("k", 5), "k", 0));
        assertEquals(9, Bundler.i(null, null, "k", 9));

        // A null intent, an empty string and a missing key all count as empty, but an int 0 under
        // the key counts as present.
        assertTrue(Bundler.isEmpty((Intent) null, "k"));
        assertTrue(Bundler.isEmpty(bundle("k", ""), "k"));
        assertTrue(Bundler.isEmpty(bundle("other", "x"), "k"));
        assertFalse(Bundler.isEmpty(bundle("k", 0), "k"));
        assertFalse(Bundler.isEmpty(new Intent().putExtra("k", "v"), "k"));

        // With a null intent, s returns null even though the default "d" is given, while a bundle
        // holding "" does yield the default.
        assertNull(Bundler.s((Intent) null, "k", "d"));
        assertEquals("v", Bundler.s(new Intent().putExtra("k", "v"), "k"));
        assertEquals("d", Bundler.s(bundle("k", ""), "k", "d"));
        assertNull(Bundler.s((Bundle) null, "k"));
    }

    @Test
    public void compositeKeyJoinsAndSplits() {
        // No parts give ""; parts are joined with "/", a number through its string form and null
        // as the text "null".
        assertEquals("", CompositeKey.join());
        assertEquals("a", CompositeKey.join("a"));
        assertEquals("a/1/null", CompositeKey.join("a", 1, null));
        // split pads to the requested count with empty strings, so "a/1" asked for 3 gives a
        // trailing "", and null gives all empty.
        assertArrayEquals(new String[]{"a", "1", ""}, CompositeKey.split("a/1", 3));
        assertArrayEquals(new String[]{"", ""}, CompositeKey.split(null, 2));
        // A count smaller than the number of pieces does not truncate: "a/b/c" split with 2 still
        // gives three pieces.
        assertArrayEquals(new String[]{"a", "b", "c"}, CompositeKey.split("a/b/c", 2));
        // Each generated key must parse as a UUID, and two calls must differ.
        assertNotEquals(UUID.fromString(CompositeKey.generate()), UUID.fromString(CompositeKey.generate()));
    }

    @Test
    public void contextGetterGivesTheApplicationContextOfLiveOwners() {
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final Activity activity = controller.get();
        // Activity, view and preference all resolve to the application context, while a fragment
        // that was never attached gives null.
        assertSame(mApp, ContextGetter.get(activity));
        assertSame(mApp, ContextGetter.get(new View(activity)));
        assertSame(mApp, ContextGetter.get(new Preference(activity)));
        assertNull(ContextGetter.get(new Fragment()));
        assertNull(ContextGetter.get((View) null));
        // After the activity is destroyed, the same activity resolves to null.
        controller.pause().stop().destroy();
        assertNull(ContextGetter.get(activity));
    }

    @Test
    public void localizerGivesLowerCaseCodesWithFallbacks() {
        final Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("jp", Localizer.getCountryCode());
            assertEquals("ja", Localizer.getLanguageCode());
            assertEquals("ja_jp", Localizer.getLanguageCodeWithCountry());
            // ROOT has an empty country and an empty language, so the fallbacks "us" and "en" are
            // used, and the combined code is only "en", with no country part.
            Locale.setDefault(Locale.ROOT);
            assertEquals("us", Localizer.getCountryCode());
            assertEquals("en", Localizer.getLanguageCode());
            assertEquals("en", Localizer.getLanguageCodeWithCountry());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void logWritesToTheAndroidLog() {
        // ShadowLog keeps entries between calls, so it is cleared first to make the count of three
        // exact.
        ShadowLog.clear();
        jp.co.evbelio.android.plushome.lib.v3.util.Log.d("tag", "message");
        jp.co.evbelio.android.plushome.lib.v3.util.Log.e("tag", new IllegalStateException("boom"));
        // t takes a start time in nanoseconds and returns a nanosecond timestamp, which must not
        // be later than a reading taken after it.
        final long next = jp.co.evbelio.android.plushome.lib.v3.util.Log.t("tag", "step", System.nanoTime());
        assertTrue(next <= System.nanoTime());
        final List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("tag");
        assertEquals(3, items.size());
        assertEquals(Log.DEBUG, items.get(0).type);
        assertTrue(items.get(0).msg.endsWith("message"));
        assertEquals(Log.ERROR, items.get(1).type);
        // The error entry's text must end with the exception's class and message followed by the
        // message once more.
        assertTrue(items.get(1).msg.endsWith("java.lang.IllegalStateException: boom boom"));
        assertTrue(items.get(2).msg.matches("time step [0-9.]+ ms"));
    }

    @Test
    public void sleeperSleepsWhatIsLeftOfTheTime() {
        // A 30 ms sleep right after start sleeps only what is left, so it returns between 1 and 30
        // ms, and the processing time is then at least 30.
        long start = Sleeper.beginNanoTime();
        final long rest = Sleeper.sleep(30, start);
        assertTrue(rest > 0 && rest <= 30);
        assertTrue(Sleeper.processingMilliTime(start) >= 30);

        // With start pushed 50 ms back, a 20 ms budget is already spent, so sleep returns a
        // negative remainder and returns in under 20 ms.
        start = Sleeper.beginNanoTime() - 50_000_000L;
        final long before = System.nanoTime();
        assertTrue(Sleeper.sleep(20, start) < 0);
        assertTrue(System.nanoTime() - before < 20_000_000L);
    }

    @Test
    public void toasterAndResFormatResourceStrings() {
        Toaster.show(mApp, R.string.app_name);
        assertEquals(mApp.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // String arguments fill the format placeholders directly: "a.b" and "r" give the market
        // URL shown.
        Toaster.show(mApp, R.string.url_market_app, "a.b", "r");
        assertEquals("market://details?id=a.b&referrer=r", ShadowToast.getTextOfLatestToast());
        // Int arguments are resolved as string resource ids before formatting, so the text equals
        // getString with the resolved strings.
        Toaster.show(mApp, R.string.url_market_app, R.string.plushome_package_name, R.string.app_name);
        assertEquals(mApp.getString(R.string.url_market_app, mApp.getString(R.string.plushome_package_name),
                mApp.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast());
        Toaster.show(mApp, "plain");
        assertEquals("plain", ShadowToast.getTextOfLatestToast());

        assertEquals("market://details?id=x&referrer=y",
                Res.getString(mApp, R.string.url_market_app, "x", "y"));
        // getColor returns an ARGB int, which is 0xFF000000 for opaque black.
        assertEquals(0xFF000000, Res.getColor(mApp.getResources(), android.R.color.black));
        // icon_list holds names, not references: each id is 0
        assertArrayEquals(new int[3], Res.getResourceIdArray(mApp, R.array.icon_list));
    }
}
