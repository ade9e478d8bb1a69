/*
 * Checks the limits Analyzer applies before logging to Firebase. Event names are cut to their last
 * 32 characters, and parameter keys and values are trimmed. Empty and non-string parameters are
 * dropped, at most 25 parameters are sent, and a purchase is logged in yen. Each check reads the
 * last line logged under FirebaseAnalytics.TAG, in the form "name {key=value, ...}".
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {

    private Context mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Clearing keeps lines from earlier tests out of the log. last() throws when nothing at
        // all has been logged.
        ShadowLog.clear();
    }

    /** The last event that the Firebase stand-in logged. */
    private static String last() {
        final List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG);
        return items.get(items.size() - 1).msg;
    }

    private static String repeat(char c, int count) {
        // A new char array is all '\0', so replacing that character yields count copies of c.
        return new String(new char[count]).replace('\0', c);
    }

    @Test
    public void cutsTheEventNameToItsLast32Characters() {
        Analyzer.log(mApp, repeat('a', 8) + repeat('b', 32));
        // The name is 8 + 32 = 40 characters long. The first 8 are dropped, so only the b's
        // remain.
        assertEquals(repeat('b', 32) + " {}", last());
    }

    @Test
    public void trimsParamsAndDropsEmptyAndNonStringValues() {
        final Bundle params = new Bundle();
        // The 45-character key keeps its last 40 characters and the 120-character value its last
        // 100. The empty string and the int are both dropped.
        params.putString(repeat('x', 5) + repeat('k', 40), repeat('y', 20) + repeat('v', 100));
        params.putString("empty", "");
        params.putInt("number", 3);
        Analyzer.logWithParams(mApp, "event", params);
        assertEquals("event {" + repeat('k', 40) + "=" + repeat('v', 100) + "}", last());

        Analyzer.logWithParams(mApp, "pair", "key", "value");
        assertEquals("pair {key=value}", last());
    }

    @Test
    public void sendsAtMost25Params() {
        final Bundle params = new Bundle();
        for (int i = 0; i < 30; i++) {
            params.putString("key" + i, "v");
        }
        Analyzer.logWithParams(mApp, "many", params);
        // Each sent parameter adds one "=", so splitting on "=" gives one more piece than there
        // are parameters. Of the 30 keys set, 25 remain.
        assertEquals(25, last().split("=").length - 1);
    }

    @Test
    public void logsAPurchaseInYen() {
        Analyzer.logPurchase(mApp, 480);
        // The price is logged as a double with currency JPY, so 480 becomes 480.0.
        assertEquals(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE + " {currency=JPY, value=480.0}", last());
    }
}
