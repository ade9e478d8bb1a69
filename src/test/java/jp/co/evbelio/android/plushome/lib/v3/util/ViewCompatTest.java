/*
 * Exercises ViewCompat's view and display helpers on views built in code from a themed context. It
 * checks that unbinding a tree releases drawables and listeners, that destroying a WebView
 * detaches it, and that display sizes and bar heights are read correctly. It also covers compound
 * drawables, typefaces, view ids, backgrounds and layout listeners. One test lowers
 * Build.VERSION.SDK_INT through reflection to reach an older code path and restores it in a
 * finally block.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.co.evbelio.android.plus_theme.R;

@RunWith(RobolectricTestRunner.class)
public class ViewCompatTest {

    /**
     * A context wrapped with AppTheme, so that views built from it, the FloatingActionButton
     * included, resolve the app theme's attributes.
     */
    private Context mContext;

    @Before
    public void setUp() {
        mContext = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    @Test
    public void unbindWithAllViewsReleasesTheWholeTree() {
        // Builds a tree whose root has a background and a click listener, with a nested group
        // holding an image and a list view, a text view with a compound drawable, and a floating
        // action button.
        final LinearLayout root = new LinearLayout(mContext);
        final ColorDrawable background = new ColorDrawable();
        root.setBackground(background);
        root.setOnClickListener(v -> { });
        final ImageView image = new ImageView(mContext);
        image.setImageDrawable(new ColorDrawable());
        final TextView text = new TextView(mContext);
        text.setCompoundDrawables(new ColorDrawable(), null, null, null);
        final FloatingActionButton fab = new FloatingActionButton(mContext);
        final Drawable fabBackground = fab.getBackground();
        final LinearLayout group = new LinearLayout(mContext);
        group.addView(image);
        group.addView(new ListView(mContext));
        root.addView(group);
        root.addView(text);
        root.addView(fab);

        // After the unbind, the backgrounds and their callbacks, the click listeners, the image
        // drawables and the compound drawables are cleared across the tree, but the button's own
        // background is left as the same object.
        ViewCompat.unbindWithAllViews(root);
        assertNull(root.getBackground());
        assertNull(background.getCallback());
        assertFalse(root.hasOnClickListeners());
        assertNull(image.getDrawable());
        assertNull(text.getCompoundDrawables()[0]);
        assertSame(fabBackground, fab.getBackground());
        // A null root is accepted without throwing.
        ViewCompat.unbindWithAllViews(null);
    }

    @Test
    public void destroyWebViewTakesItOutOfItsParent() {
        final FrameLayout parent = new FrameLayout(mContext);
        parent.addView(new WebView(mContext));
        // Destroying the WebView removes it from its parent, leaving no children, and null is
        // ignored.
        ViewCompat.destroyWebView((WebView) parent.getChildAt(0));
        assertEquals(0, parent.getChildCount());
        ViewCompat.destroyWebView(null);
    }

    @Test
    public void displaySizesAndSystemBars() {
        final Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        final Point real = new Point();
        display.getRealSize(real);
        // getSize matches the real size, and both ends of the size range equal it here.
        assertEquals(real, ViewCompat.getSize(display));
        final Pair<Point, Point> range = ViewCompat.getSizeRange(display);
        assertEquals(real, range.first);
        assertEquals(real, range.second);

        // Status and navigation bar heights read from the resources are positive.
        assertTrue(ViewCompat.getStatusBarHeight(mContext.getResources()) > 0);
        assertTrue(ViewCompat.getNavigationBarHeight(mContext.getResources()) > 0);
        // the whole display is usable here: no navigation bar takes a part of it
        assertFalse(ViewCompat.hasNavigationBarOnDisplay(display, mContext.getResources()));

        // a bar along the bottom, seen on API 18 as well, which has the real size too
        final int bar = ViewCompat.getNavigationBarHeight(mContext.getResources());
        // The real height is raised by exactly one bar height, while the display's other size is
        // left as it was.
        shadowOf(display).setRealHeight(real.y + bar);
        final int sdk = Build.VERSION.SDK_INT;
        try {
            // SDK_INT is a static field, so it is forced to 18 and put back in finally, so later
            // tests see the real level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
            assertTrue(ViewCompat.hasNavigationBarOnDisplay(display, mContext.getResources()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void compoundDrawablesAndTypeface() {
        final TextView text = new TextView(mContext);
        final ColorDrawable start = new ColorDrawable();
        final ColorDrawable end = new ColorDrawable();
        // Relative index 0 is the start and 2 is the end; masking the end drawable leaves the
        // start one in place.
        ViewCompat.setCompoundDrawablesToStart(text, start, false);
        assertSame(start, text.getCompoundDrawablesRelative()[0]);
        ViewCompat.maskCompoundDrawableToEnd(text, end, false);
        assertSame(start, text.getCompoundDrawablesRelative()[0]);
        assertSame(end, text.getCompoundDrawablesRelative()[2]);

        text.setTypeface(Typeface.DEFAULT_BOLD);
        // resetTypeFace must replace the bold typeface set just before.
        ViewCompat.resetTypeFace(text);
        assertNotEquals(Typeface.DEFAULT_BOLD, text.getTypeface());
    }

    @Test
    public void activitiesViewsAndListeners() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The inflater is bound to the application context, not the activity passed in.
        assertSame(activity.getApplicationContext(),
                ViewCompat.getSelectableItemBackgroundInflater(activity).getContext());
        // Null counts as destroyed, while a live, resumed activity does not.
        assertTrue(ViewCompat.isDestroyed(null));
        assertFalse(ViewCompat.isDestroyed(activity));

        // Generated ids are positive and differ from one call to the next.
        final int id = ViewCompat.generateViewId();
        assertTrue(id > 0);
        assertNotEquals(id, ViewCompat.generateViewId());

        final View view = new View(mContext);
        final ColorDrawable background = new ColorDrawable();
        ViewCompat.setBackground(view, background);
        assertSame(background, view.getBackground());

        // A one-element array lets the lambda set the flag.
        final boolean[] called = {false};
        final ViewTreeObserver.OnGlobalLayoutListener listener = () -> called[0] = true;
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        ViewCompat.removeGlobalOnLayoutListener(view.getViewTreeObserver(), listener);
        // Dispatching a layout pass after the removal must not reach the listener.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(called[0]);
    }
}
