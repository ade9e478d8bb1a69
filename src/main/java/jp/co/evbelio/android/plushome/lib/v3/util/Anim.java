/*
 * Builds and starts property animations on views: floating-button show and hide with rotation plus
 * scale, alpha fades, and scale zooms. Durations and delays come from the caller, or from a
 * resource integer for the FAB. Each starter creates a new ObjectAnimator, configures it and
 * starts it at once. Only fadeIn and fadeOut hand the animator back, so the caller can later pass
 * it to clear to cancel it and drop its listeners. The two abstract listener classes supply empty
 * callbacks so callers override just the events they need, as showFab does for its start callback.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;

import jp.co.evbelio.android.plus_theme.R;

public final class Anim {
    public static final String TAG = Anim.class.getName();

    /**
     * Spins the view from 180 to 360 degrees while scaling from zero to full size. With animation
     * false the view is only made visible, and rotation and scale are left as they are.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    public static void showFab(@NonNull final Context context,
                               @NonNull final View view,
                               @Size(min = 0) final int delay,
                               boolean animation) {
        if (!animation) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        Resources resources = context.getResources();
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("rotation", 180.0f, 360.0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f));
        animator.setDuration(resources.getInteger(R.integer.animation_duration_fab));
        animator.setInterpolator(new FastOutSlowInInterpolator());
        // Visibility is switched on at animation start rather than before start(), so the view
        // stays hidden during a start delay instead of appearing at its old scale.
        animator.addListener(new Anim.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });

        // A delay of zero or less leaves the animator's default start delay in place.
        if (delay > 0) {
            animator.setStartDelay(delay);
        }

        animator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    public static void hideFab(@NonNull Context context,
                               @NonNull final View view,
                               boolean animation) {
        hideFab(context, view, animation, null);
    }

    /**
     * Reverse of showFab: spins 0 to 180 degrees while shrinking to zero scale. Only the
     * non-animated path sets INVISIBLE; when animated, visibility is not touched and the view ends
     * at scale 0, so the listener is the place to react when it finishes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    public static void hideFab(@NonNull Context context,
                               @NonNull final View view,
                               boolean animation,
                               @Nullable AnimatorListener listener) {
        if (!animation) {
            view.setVisibility(View.INVISIBLE);
            return;
        }

        Resources resources = context.getResources();
        int duration = resources.getInteger(R.integer.animation_duration_fab);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("rotation", 0.0f, 180.0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f));
        animator.setDuration(duration);
        animator.setInterpolator(new FastOutSlowInInterpolator());

        if (listener != null) {
            animator.addListener(listener);
        }

        animator.start();
    }

    /**
     * Creates an unstarted alpha 0-to-1 animator with the default interpolator, unlike the FAB and
     * zoom animations, which use fast-out-slow-in. The start delay is always set, so passing zero
     * means no delay.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    @NonNull
    private static ObjectAnimator getFadeInObject(@NonNull View view,
                                                  @Size(min = 0) long duration,
                                                  @Size(min = 0) long delay,
                                                  @Nullable AnimatorListener listener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(delay);

        if (listener != null) {
            objectAnimator.addListener(listener);
        }

        return objectAnimator;
    }

    /**
     * Mirror of getFadeInObject, animating alpha from 1 to 0.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    @NonNull
    private static ObjectAnimator getFadeOutObject(@NonNull View view,
                                                   @Size(min = 0) long duration,
                                                   @Size(min = 0) long delay,
                                                   @Nullable AnimatorListener listener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(delay);

        if (listener != null) {
            objectAnimator.addListener(listener);
        }

        return objectAnimator;
    }

    /** Animator を開始後、不要になったら解放すること */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    @Nullable
    public static ObjectAnimator fadeIn(@NonNull View view, @Size(min = 0) long duration, @Size(min = 0) long delay, @Nullable AnimatorListener listener) {
        ObjectAnimator objectAnimator = getFadeInObject(view, duration, delay, listener);
        objectAnimator.start();
        return objectAnimator;
    }

    /** Animator を開始後、不要になったら解放すること */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    @Nullable
    public static ObjectAnimator fadeOut(@NonNull View view, @Size(min = 0) long duration, @Size(min = 0) long delay, @Nullable AnimatorListener listener) {
        ObjectAnimator objectAnimator = getFadeOutObject(view, duration, delay, listener);
        objectAnimator.start();
        return objectAnimator;
    }

    /**
     * Grows the view from zero to full scale around its pivot. Visibility is not changed, so the
     * view must already be visible to be seen.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    public static void zoomIn(@NonNull View view, @Size(min = 0) long duration, @Size(min = 0) long delay, @Nullable AnimatorListener listener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1f));
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(delay);
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        if (listener != null) {
            objectAnimator.addListener(listener);
        }
        objectAnimator.start();
    }

    /**
     * Shrinks the view to zero scale around its pivot; it stays at scale 0 afterwards and keeps
     * its visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @MainThread
    public static void zoomOut(@NonNull View view, @Size(min = 0) long duration, @Size(min = 0) long delay, @Nullable AnimatorListener listener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.0f));
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(delay);
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        if (listener != null) {
            objectAnimator.addListener(listener);
        }
        objectAnimator.start();
    }

    /**
     * A null animator is ignored. Cancel runs before the listeners are removed, so they still
     * receive the cancel and end callbacks once before being dropped. After that, no update or
     * lifecycle listener remains attached to the animator.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void clear(@Nullable ValueAnimator animator) {
        if (animator == null) {
            return;
        }

        if (animator.isStarted() || animator.isRunning()) {
            animator.cancel();
        }

        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
    }

    /**
     * No-op adapter for view Animation callbacks; subclasses override only the ones they need.
     */
    public static abstract class AnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * No-op adapter for Animator callbacks; it is also the listener type accepted by the hide,
     * fade and zoom methods.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static abstract class AnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
