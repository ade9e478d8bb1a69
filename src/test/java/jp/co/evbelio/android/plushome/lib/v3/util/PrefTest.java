/*
 * Checks Pref's typed access to the default SharedPreferences. Strings, ints, longs and booleans
 * are set and read by key string or by string resource id, whose text is then the key. The tests
 * also cover defaults drawn from resources when nothing is stored, and a stored string parsed as
 * an int. Robolectric gives each test fresh preferences, so every test starts with nothing stored.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.evbelio.android.plus_theme.R;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {

    /** A string resource used as a key: its text is the stored key. */
    private static final int KEY = R.string.key_analytics_install_referrer;

    private Context mApp;
    private String mKey;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The resource's text is the real key in the preferences file.
        mKey = mApp.getString(KEY);
    }

    @Test
    public void roundTripsEachTypeByKeyAndByResourceId() {
        Pref.set(mApp, KEY, "text");
        assertEquals("text", Pref.s(mApp, mKey));
        // A value set by resource id is stored under the resource's text, so the plain
        // SharedPreferences API can read it back.
        assertEquals("text", PreferenceManager.getDefaultSharedPreferences(mApp).getString(mKey, null));
        Pref.set(mApp, "s", "other");
        assertEquals("other", Pref.s(mApp, "s", "default"));

        Pref.set(mApp, KEY, 42);
        assertEquals(42, Pref.i(mApp, KEY));
        Pref.set(mApp, "i", 7);
        assertEquals(7, Pref.i(mApp, "i", 0));

        // 1L << 40 is beyond the int range, so this checks that a long is stored and read as a
        // long.
        Pref.set(mApp, KEY, 1L << 40);
        assertEquals(1L << 40, Pref.l(mApp, KEY));
        Pref.set(mApp, "l", 5L);
        assertEquals(5L, Pref.l(mApp, "l", 0L));

        Pref.set(mApp, KEY, true);
        assertTrue(Pref.b(mApp, KEY));
        Pref.set(mApp, "b", true);
        assertTrue(Pref.b(mApp, "b", false));

        // clear removes every value, so the string reads null and the boolean reads false.
        Pref.clear(mApp);
        assertNull(Pref.s(mApp, "s"));
        assertFalse(Pref.b(mApp, KEY));
    }

    @Test
    public void fallsBackToResourceDefaults() {
        assertNull(Pref.s(mApp, KEY));
        // When the key is absent, the default comes from the given string resource.
        assertEquals(mApp.getString(R.string.app_name), Pref.s(mApp, KEY, R.string.app_name));
        assertEquals(mApp.getResources().getInteger(R.integer.duration_longer),
                Pref.iWithDefaultId(mApp, KEY, R.integer.duration_longer));
        assertEquals(mApp.getResources().getInteger(R.integer.duration_longer),
                Pref.iWithDefaultId(mApp, mKey, R.integer.duration_longer));
        assertEquals(mApp.getResources().getDimensionPixelSize(R.dimen.icon_size_medium),
                Pref.d(mApp, KEY, R.dimen.icon_size_medium));
        // The absent boolean falls back to the analytics_log_event_enable resource, which this
        // test expects to be true.
        assertTrue(Pref.b(mApp, KEY, R.bool.analytics_log_event_enable));
        assertTrue(Pref.b(mApp, mKey, R.bool.analytics_log_event_enable));
        // An absent long reads 0.
        assertEquals(0L, Pref.l(mApp, KEY));
    }

    @Test
    public void stringToIntFallsBackOnEmptyOrNonNumeric() {
        final int fallback = mApp.getResources().getInteger(R.integer.animation_duration_fab);
        // With nothing stored the resource fallback is used. "12" parses to 12, while "twelve"
        // fails to parse and also falls back.
        assertEquals(fallback, Pref.sToIWithDefaultId(mApp, KEY, R.integer.animation_duration_fab));
        Pref.set(mApp, KEY, "12");
        assertEquals(12, Pref.sToIWithDefaultId(mApp, KEY, R.integer.animation_duration_fab));
        Pref.set(mApp, KEY, "twelve");
        assertEquals(fallback, Pref.sToIWithDefaultId(mApp, KEY, R.integer.animation_duration_fab));
    }
}
