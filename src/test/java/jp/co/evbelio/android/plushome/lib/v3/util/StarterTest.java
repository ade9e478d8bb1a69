/*
 * Exercises Starter's activity-launch helpers and reads each launched intent back from the shadow
 * queue of the application or activity, checking its action, data, flags or request code. Starts
 * made through the application context are expected to carry FLAG_ACTIVITY_NEW_TASK, and where a
 * start cannot happen the helpers report false or null instead of throwing. The test uses both
 * contexts because one uninstall start fails from the application and works from an activity. Each
 * read pops the next queued intent, so each assertion consumes what the call before it queued.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.evbelio.android.plus_theme.R;
import jp.co.evbelio.android.plushome.lib.v3.DummyLauncher;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    private Application mApp;
    /**
     * A resumed activity, used where a start or a start for result must come from an activity
     * context.
     */
    private Activity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Pops the next intent started through the application context; returns null when nothing was
     * queued.
     */
    private Intent started() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * True when the NEW_TASK bit is set among the intent's flags.
     */
    private static boolean newTask(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
    }

    @Test
    public void defaultLauncherChooserLeavesDummyLauncherDisabled() {
        // After the chooser starts, the DummyLauncher component is expected to be left in the
        // disabled state.
        final ComponentName dummy = new ComponentName(mApp, DummyLauncher.class);
        final PackageManager pm = mApp.getPackageManager();
        assertTrue(Starter.startDefaultLauncherChooser(mActivity));
        final Intent home = started();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(newTask(home));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(dummy));
    }

    @Test
    public void marketOpensTheMarketAppOrElseTheWebPage() {
        // Nothing resolves the market URI yet, so startMarket falls back to the web URL, and the
        // already-encoded referrer is passed through as given.
        assertTrue(Starter.startMarket(mApp, "a.b", "r%3D1"));
        final Intent web = started();
        assertEquals(mApp.getString(R.string.url_market_web, "a.b", "r%3D1"), web.getDataString());
        assertTrue(newTask(web));

        // A null referrer is formatted as an empty string in the market URI.
        final Intent market = Starter.createMarket(mApp, "a.b", null);
        assertEquals(mApp.getString(R.string.url_market_app, "a.b", ""), market.getDataString());
        // Registering a ResolveInfo for the market intent makes isAvailable true, so the next
        // startMarket opens the market URI instead of the web page.
        final ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(market, store);
        assertTrue(Starter.isAvailable(mApp, market));
        assertTrue(Starter.startMarket(mApp, "a.b", null));
        assertEquals(market.getData(), started().getData());

        assertTrue(Starter.startBrowser(mApp, "https://example.com/"));
        assertEquals(Uri.parse("https://example.com/"), started().getData());
    }

    @Test
    public void settingsAndUninstallScreens() {
        assertTrue(Starter.startAppManage(mApp, "a.b"));
        Intent intent = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // Both the app-details and the uninstall screens take a "package:" URI built from the
        // package name.
        assertEquals("package:a.b", intent.getDataString());
        assertTrue(newTask(intent));

        assertTrue(Starter.startAccessibilitySettings(mApp));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());

        // without NEW_TASK, an application context can't start it: the throw becomes false
        assertFalse(Starter.startUninstall(mApp, "a.b"));
        assertNull(started());
        // From an activity context the same uninstall call succeeds, and its intent lands in the
        // activity's queue instead of the application's.
        assertTrue(Starter.startUninstall(mActivity, "a.b"));
        intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:a.b", intent.getDataString());

        // The overload with a request code starts for result, and the shadow records code 7 with
        // the delete action.
        Starter.startUninstall(mActivity, "a.b", 7);
        final ShadowActivity.IntentForResult forResult =
                shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals(Intent.ACTION_DELETE, forResult.intent.getAction());
    }

    @Test
    public void startsByClassOrIntentWithOrWithoutFlags() {
        // Starting by class from an activity adds no flags at all.
        assertTrue(Starter.start(mActivity, DummyLauncher.class));
        final Intent byClass = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DummyLauncher.class.getName(), byClass.getComponent().getClassName());
        assertEquals(0, byClass.getFlags());

        final Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The intent already carries CLEAR_TOP before the call.
        assertTrue(Starter.start(mApp, intent, Intent.FLAG_ACTIVITY_NEW_TASK));
        // the flags given replace those that the intent had
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started().getFlags());

        assertTrue(Starter.start(mApp, DummyLauncher.class, Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(DummyLauncher.class.getName(), started().getComponent().getClassName());
        // Without a flags argument, an application-context start of a plain VIEW intent reports
        // false.
        assertFalse(Starter.start(mApp, new Intent(Intent.ACTION_VIEW)));
    }

    @Test
    public void startsForResultWithOrWithoutAChooser() {
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Passing a title resource wraps the intent in a chooser: the title string goes into
        // EXTRA_TITLE, the original intent into EXTRA_INTENT, and request code 3 goes with the
        // chooser.
        assertTrue(Starter.startForResult(mActivity, pick, R.string.app_name, 3));
        ShadowActivity.IntentForResult forResult = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(3, forResult.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, forResult.intent.getAction());
        assertEquals(mApp.getString(R.string.app_name),
                forResult.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(pick, forResult.intent.getParcelableExtra(Intent.EXTRA_INTENT));

        // Without a title the intent is started for result unwrapped.
        assertTrue(Starter.startForResult(mActivity, pick, 4));
        forResult = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(4, forResult.requestCode);
        assertEquals(pick, forResult.intent);
    }

    @Test
    public void parsesIntentUris() {
        final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        // An intent turned into an intent-scheme URI and parsed back keeps its data.
        assertEquals(view.getDataString(),
                Starter.parseIntent(view.toUri(Intent.URI_INTENT_SCHEME)).getDataString());
        // A malformed URI and a null input both give null instead of an exception.
        assertNull(Starter.parseIntent("intent:#Intent;S.broken"));
        assertNull(Starter.parseIntent(null));
        // An action that no activity handles is reported as unavailable.
        assertFalse(Starter.isAvailable(mApp, new Intent("no.such.ACTION")));
    }
}
