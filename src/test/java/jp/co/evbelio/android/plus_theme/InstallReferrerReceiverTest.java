/*
 * Checks the app's install referrer receiver by sending the store's INSTALL_REFERRER broadcast to
 * this package. It then reads the events that FirebaseAnalytics wrote to the log under its tag.
 * The application must also hold both analytics clients, and it can create an app events logger on
 * demand.
 */
package jp.co.evbelio.android.plus_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.android.plushome.lib.v3.Application;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    /**
     * Collects, in order, the messages logged under FirebaseAnalytics.TAG so far.
     */
    private static List<String> logged() {
        final List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseAnalytics.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void sendAsTheStore(Application app, String referrer) {
        // setPackage limits delivery to this app's receivers. The idle that follows runs the
        // delivery, which is posted to the main looper, before the test asserts.
        final Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName());
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theApplicationHoldsBothAnalyticsClients() {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        assertNotNull(app.getFirebaseAnalytics());
        assertNotNull(app.getAppEventsLogger());
        assertNotNull(Application.createAppEventLogger(app));
    }

    @Test
    public void logsTheInstallWithItsUtmParams() {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        // The referrer arrives percent-encoded. %3D and %26 decode to = and &, giving
        // utm_source=src and utm_campaign=cmp, which are logged with the home install event name.
        sendAsTheStore(app, "utm_source%3Dsrc%26utm_campaign%3Dcmp");
        assertEquals(1, logged().size());
        assertEquals(app.getString(R.string.analytics_event_home_install)
                + " {utm_campaign=cmp, utm_source=src}", logged().get(0));

        // The log is cleared so the next check sees only new lines. A broadcast without a referrer
        // extra logs nothing.
        ShadowLog.clear();
        sendAsTheStore(app, null);
        assertTrue(logged().isEmpty());
    }
}
