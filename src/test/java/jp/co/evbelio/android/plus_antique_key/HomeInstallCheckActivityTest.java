/*
 * Runs HomeInstallCheckActivity under Robolectric and checks what it does once its delayed check
 * runs. Depending on the installed packages, it either opens a theme screen of the home app and
 * finishes, or shows a dialog that leads to the store page. Each test builds the activity and then
 * advances the paused main looper by R.integer.duration_longer with waitForNext. It then reads the
 * started intent, the shown dialogs and the finishing state through Robolectric's shadows. The
 * lifecycle test shows that stopping the activity drops the pending check and that coming back
 * runs it again.
 */
package jp.co.evbelio.android.plus_antique_key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jp.co.evbelio.android.plus_theme.R;
import jp.co.evbelio.android.plushome.lib.v3.Coordination;
import jp.co.evbelio.android.plushome.lib.v3.util.Pref;

@RunWith(RobolectricTestRunner.class)
public class HomeInstallCheckActivityTest {

    /**
     * The home app's package name, which the store URL in the absent case is built for.
     */
    private static final String HOME = "jp.co.evbelio.android.plushome";

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() drives create, start and resume. The delayed check has not run yet when this
     * returns, because the main looper only moves when a test idles it.
     */
    private HomeInstallCheckActivity start() {
        return Robolectric.buildActivity(HomeInstallCheckActivity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward by duration_longer milliseconds, which is long enough
     * for the activity's posted check to run.
     */
    private void waitForNext() {
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(mApp.getResources().getInteger(R.integer.duration_longer)));
    }

    @Test
    public void showsTheLoadingCover() {
        // The content view's first child is the loading cover, and the cover's first child is the
        // progress bar, so this lookup depends on that layout order.
        final ViewGroup cover = (ViewGroup) ((ViewGroup) start().findViewById(android.R.id.content))
                .getChildAt(0);
        assertTrue(cover.getChildAt(0) instanceof ProgressBar);
    }

    @Test
    public void leavingStopsTheWaitAndComingBackAsksOnce() {
        final ActivityController<HomeInstallCheckActivity> controller =
                Robolectric.buildActivity(HomeInstallCheckActivity.class).setup();
        // Leaving before the delay passes means no dialog appears even after the full wait, so a
        // stop must cancel the pending check.
        controller.pause().stop();
        waitForNext();
        assertNull(ShadowDialog.getLatestDialog());

        // After the return the wait runs and the dialog shows. A second leave and return must not
        // stack another one, so exactly one dialog has been shown, and it is still showing.
        controller.restart().resume();
        waitForNext();
        controller.pause().stop().restart().resume();
        waitForNext();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homePresentOpensTheFirstResolvableThemeScreen() {
        // only the second entry of plushome_theme_packages is installed
        final String[] entries = mApp.getResources().getStringArray(R.array.plushome_theme_packages);
        // Entries are flattened component names. Only entries[1] is registered below, so the
        // activity has to pass over entries[0], which does not resolve.
        final ComponentName theme = ComponentName.unflattenFromString(entries[1]);
        // The activity is registered with a MAIN and DEFAULT filter so that an explicit MAIN
        // intent for it resolves.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(theme);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(theme, filter);

        final HomeInstallCheckActivity activity = start();
        // Nothing starts before the delay has elapsed.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        waitForNext();
        final Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(theme, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // The theme screen receives this app's package and its app name as the theme extras.
        assertEquals(mApp.getPackageName(), started.getStringExtra(Coordination.EXTRA_THEME_PACKAGE));
        assertEquals(mApp.getString(R.string.app_name),
                started.getStringExtra(Coordination.EXTRA_THEME_TITLE));
        // The intent is started with NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Once it has handed off to the theme screen, the activity finishes and shows no dialog.
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeAbsentOpensTheStorePageWithTheReferrer() {
        // The stored referrer has utm_source "s" and utm_medium "m". These reappear in the store
        // URL under new names.
        Pref.set(mApp, R.string.key_analytics_install_referrer, "utm_source=s&utm_medium=m");
        final HomeInstallCheckActivity activity = start();
        waitForNext();
        // With no home app, the activity stays open while the dialog waits for an answer.
        assertFalse(activity.isFinishing());

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.plushome_is_not_installed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the button click posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // no market app here: the store's web page, for the home app, with this theme's referrer
        final Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The whole referrer is percent-encoded as one value. It carries utm_source=theme,
        // utm_content set to the theme package, and the stored values renamed: s and m become
        // theme_source%3Ds%26theme_medium%3Dm.
        assertEquals(mApp.getString(R.string.url_market_web, HOME,
                "utm_source%3Dtheme%26utm_content%3Djp.co.evbelio.android.plus_antique_key"
                        + "%26theme_source%3Ds%26theme_medium%3Dm"), started.getDataString());
    }
}
