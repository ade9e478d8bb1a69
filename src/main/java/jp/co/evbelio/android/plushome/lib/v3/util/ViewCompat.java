package jp.co.evbelio.android.plushome.lib.v3.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.evbelio.android.plus_theme.R;

/**
 * View utilities.
 * <p/>
 * Some common view utility functions.
 *
 */
public final class ViewCompat {
    /** The constant TAG. */
    public final static String TAG = ViewCompat.class.getName();

    /**
     * Starts at 1 so generated ids are never 0.
     */
    private static final AtomicInteger viewIdGenerator = new AtomicInteger(1);

    private ViewCompat() {}

    /**
     * {@link ViewTreeObserver#removeGlobalOnLayoutListener(ViewTreeObserver.OnGlobalLayoutListener)}
     * の互換メソッドです。
     * <p/>
     * ViewTreeObserver#addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener) からのバージョンアップがあり、
     * ViewTreeObserver#removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener) の導入のほかに、
     * 非推奨となった。
     *
     * @param viewTreeObserver The ViewTreeObserver instance
     * @param on               The listener to remove.
     */
    @MainThread
    public static void removeGlobalOnLayoutListener(@NonNull ViewTreeObserver viewTreeObserver, @NonNull ViewTreeObserver.OnGlobalLayoutListener on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(on);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(on);
        }
    }

    /**
     * {@link View#setBackground(Drawable)}, {@link View#setBackgroundDrawable(Drawable)}の互換メソッドです。
     * <p/>
     * {@link View#setBackgroundDrawable(Drawable)}からの{@link View#setBackground(Drawable)}へのバージョンアップがありました。
     *
     * @param view       バックグランドをセットする対象のView
     * @param background セットするドローアブル。nullの場合には、対象のViewのバックグランドは削除されます。
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @MainThread
    public static void setBackground(@NonNull View view, @Nullable Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Activityが破棄済み（またはnull）かどうかを返す。
     *
     * @param activity the activity
     * @return 破棄の場合にはtrueを返す。
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDestroyed(@Nullable Activity activity) {
        if (activity == null) {
            return true;
        }

        // Before JELLY_BEAN_MR1 isDestroyed does not exist, so a finishing activity counts as
        // destroyed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            if (activity.isFinishing()) {
                return true;
            }

        } else {
            if (activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursively releases listeners, drawables and animations of the view tree.
     *
     * @param rootView target view
     */
    @MainThread
    public static void unbindWithAllViews(@Nullable View rootView) {
        if (rootView == null) {
            return;
        }

        Drawable rootDrawable = rootView.getBackground();
        if (rootDrawable != null) {
            // Clearing the callback stops the drawable holding a reference back to the view.
            rootDrawable.setCallback(null);

            // FloatingActionButton keeps its background in place; only the callback is cleared.
            if (!(rootView instanceof FloatingActionButton)) {
                setBackground(rootView, null);
            }
        }

        rootView.setOnFocusChangeListener(null);

        if (!(rootView instanceof AdapterView)) {
            // AdapterViewはsetOnClickListenerで例外を投げるため回避。
            rootView.setOnClickListener(null);
        }
        rootView.setOnCreateContextMenuListener(null);
        rootView.setOnKeyListener(null);
        rootView.setOnLongClickListener(null);
        rootView.setOnTouchListener(null);
        // Passing null removes every pending callback posted to this view's handler.
        rootView.removeCallbacks(null);

        Animation animation = rootView.getAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
            animation.cancel();
        }
        rootView.clearAnimation();

        // Listeners below are set only on API levels where the setters exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootView.setOnContextClickListener(null);
            rootView.setOnScrollChangeListener(null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setStateListAnimator(null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            rootView.setOnApplyWindowInsetsListener(null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setOnHoverListener(null);
            rootView.setOnGenericMotionListener(null);
            rootView.setOnDragListener(null);
            rootView.setOnSystemUiVisibilityChangeListener(null);
            rootView.removeOnAttachStateChangeListener(null);
            rootView.removeOnLayoutChangeListener(null);
        }

        if (rootView instanceof ViewGroup) {
            int childCount = ((ViewGroup) rootView).getChildCount();
            // Recursion visits every descendant; child views get the same release steps.
            for (int i = 0; i < childCount; i++) {
                View childAt = ((ViewGroup) rootView).getChildAt(i);
                if (childAt != null) {
                    unbindWithAllViews(childAt);
                }
            }

        } else if (rootView instanceof TextView) {
            TextView textView = (TextView) rootView;
            Drawable[] drawables = textView.getCompoundDrawables();
            // Compound drawables are cleared only when a TextView is not a ViewGroup, as the
            // branches are exclusive.
            if (drawables.length > 0) {
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        drawable.setCallback(null);
                    }
                }
                textView.setCompoundDrawables(null, null, null, null);
            }

        } else if (rootView instanceof ImageView) {
            ImageView imageView = (ImageView) rootView;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
                // Ensure drawable's reference to be release.
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * WebViewを破棄します。
     *
     * @param webView 破棄するWebView
     */
    @MainThread
    public static void destroyWebView(@Nullable WebView webView) {
        if (webView == null) {
            return;
        }

        Log.d(TAG);

        try {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setDownloadListener(null);
            webView.setOnHierarchyChangeListener(null);
            webView.setAnimation(null);
            webView.removeAllViews();

            // The WebView is detached from its parent before destroy, as destroying an attached
            // WebView is not allowed.
            ViewParent viewParent = webView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(webView);
            }
            webView.destroy();

        } catch (Throwable e) {
            // Any throwable during teardown is logged and dropped so the caller continues.
            Log.e(TAG, e);
        }
    }

    /**
     * Returns the screen size of the specified {@link Display}.
     *
     * @param display the physical display to query.
     * @return The screen size.
     */
    public static @NonNull
    Point getSize(@NonNull Display display) {
        Point size = new Point();
        getSize(display, size);
        return size;
    }

    /**
     * Returns the screen size of the specified {@link Display}.
     *
     * @param display the physical display to query.
     * @param out     the object to receive the size information.
     * @see #getSize(Display)
     */
    public static void getSize(@NonNull Display display, @NonNull Point out) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From JELLY_BEAN_MR1 this is the full size including system decorations.
            display.getRealSize(out);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On JELLY_BEAN only the largest size of the current range is written to out.
            display.getCurrentSizeRange(new Point(), out);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(out);

        } else {
            out.x = display.getWidth();
            out.y = display.getHeight();
        }
    }

    /**
     * Returns the screen size range of the {@link Display}.
     *
     * @param display the physical display to query.
     * @return The screen size range.
     * <p/>
     * first Point of minimum
     * second Point of maximum
     * <p/>
     * @see #getSize(Display)
     */
    static @NonNull
    Pair<Point, Point> getSizeRange(@NonNull Display display) {
        Point minimum = new Point();
        Point maximum;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(minimum);
            // Only one size is known on this path, so minimum and maximum are the same point.
            maximum = new Point(minimum);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            maximum = new Point();
            display.getCurrentSizeRange(minimum, maximum);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(minimum);
            maximum = new Point(minimum);

        } else {
            minimum.x = display.getWidth();
            minimum.y = display.getHeight();
            maximum = new Point(minimum);
        }

        return new Pair<>(minimum, maximum);
    }

    /**
     * Returns the height of the system status bar.
     *
     * @return The height of the status bar in pixels.
     */
    public static @Size(min = 0)
    int getStatusBarHeight(@NonNull Resources resources) {
        int statusBarHeightResId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightResId == 0) {
            // Falls back to the app's own default when the platform dimen is not found.
            return resources.getDimensionPixelSize(R.dimen.status_bar_height_default);
        } else {
            return resources.getDimensionPixelSize(statusBarHeightResId);
        }
    }

    /**
     * 対象のDisplayにナビゲーションバーがあるか確認する。
     */
    public static boolean hasNavigationBarOnDisplay(@NonNull Display display, @NonNull Resources resources) {
        Point real = new Point();
        getRealSize(display, real);
        Point current = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(current);
        } else {
            current.x = display.getWidth();
            current.y = display.getHeight();
        }
        int navigationBarHeight = getNavigationBarHeight(resources);
        // A bar is assumed present when the visible size is exactly one bar height short of the
        // real size on either axis.
        return navigationBarHeight > 0 && (current.x + navigationBarHeight == real.x || current.y + navigationBarHeight == real.y);
    }

    /**
     * Returns the height of the navigation bar.
     *
     * @param resources resources
     * @return The height of the navigation bar in pixels, or 0 if unknown.
     */
    public static @Size(min = 0)
    int getNavigationBarHeight(@NonNull Resources resources) {
        // Returns 0 when the platform defines no navigation bar dimen.
        int navigationBarHeightResId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationBarHeightResId == 0) {
            return 0;
        } else {
            return resources.getDimensionPixelSize(navigationBarHeightResId);
        }
    }

    /**
     * Returns the real size of the specified {@link Display}.
     *
     * @param display the physical display to query.
     * @param out     Object to receive the size information.
     */
    private static void getRealSize(@NonNull Display display, @NonNull Point out) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(out);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(out);

        } else {
            out.x = display.getWidth();
            out.y = display.getHeight();
        }
    }

    /**
     * Sets the drawable at the start position of the TextView.
     * <p/>
     * Below JELLY_BEAN_MR1 the side is chosen by the given reading direction.
     *
     * @param textView   the target TextView
     * @param drawable   the Drawable to set
     * @param isRtlLabel set to true if language setting label is right to left
     */
    @MainThread
    public static void setCompoundDrawablesToStart(@NonNull TextView textView, @NonNull Drawable drawable, boolean isRtlLabel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);

        } else if (isRtlLabel) {
            // Before relative drawables existed, start means right in RTL and left otherwise.
            textView.setCompoundDrawables(null, null, drawable, null);

        } else {
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Mask the compound drawable in the end position depending on the direction.
     *
     * @param textView   the target TextView
     * @param drawable   the Drawable to set
     * @param isRtlLabel set to true if language setting label is right to left
     */
    @MainThread
    public static void maskCompoundDrawableToEnd(@NonNull TextView textView, @NonNull Drawable drawable, boolean isRtlLabel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable[] originDrawables = textView.getCompoundDrawablesRelative();
            // Keeps start, top and bottom drawables and replaces only the end slot.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(originDrawables[0], originDrawables[1], drawable, originDrawables[3]);

        } else {
            Drawable[] originDrawables = textView.getCompoundDrawables();
            if (isRtlLabel) {
                textView.setCompoundDrawables(drawable, originDrawables[1], originDrawables[2], originDrawables[3]);
            } else {
                textView.setCompoundDrawables(originDrawables[0], originDrawables[1], drawable, originDrawables[3]);
            }
        }
    }

    /**
     * reset TypeFace for buggy TextView
     */
    @MainThread
    public static void resetTypeFace(@NonNull TextView textView) {
        // Clears the typeface only on LOLLIPOP and later; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setTypeface(null);
        }
    }

    /**
     * selectableItemBackground を指定したリスト項目の生成に使う LayoutInflater を返す。
     * @param activity the activity
     * @return LayoutInflater
     */
    @NonNull
    public static LayoutInflater getSelectableItemBackgroundInflater(@NonNull Activity activity) {
        // Android 5.0未満のSony端末ではActivityのLayoutInflaterを使う。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(Build.MANUFACTURER) &&
                Build.MANUFACTURER.toLowerCase().startsWith("sony")) {
            // Sony devices below LOLLIPOP use the activity's inflater; others use the application
            // context's.
            return activity.getLayoutInflater();
        } else {
            return LayoutInflater.from(activity.getApplicationContext());
        }
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return A generated ID value.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return generateUniqueViewId();
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Lock-free: retries until the compare-and-set wins, so concurrent callers never get the same
     * id.
     */
    private static int generateUniqueViewId() {
        for (;;) {
            final int result = viewIdGenerator.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (viewIdGenerator.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
