/*
 * Checks Anim's view animations by running them on Robolectric's paused main looper, which run()
 * moves forward by a given number of milliseconds. mListener counts animation ends in mEnded, and
 * each test's expected count includes every animation that was given that listener. The fab
 * helpers take their length from R.integer.animation_duration_fab.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jp.co.evbelio.android.plus_theme.R;

@RunWith(RobolectricTestRunner.class)
public class AnimTest {

    private Context mApp;
    private View mView;
    private int mDuration;
    private int mEnded;

    private final Anim.AnimatorListener mListener = new Anim.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mEnded++;
        }
    };

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mView = new View(mApp);
        // Starting INVISIBLE makes it visible in the test whether showFab made the view appear.
        mView.setVisibility(View.INVISIBLE);
        mDuration = mApp.getResources().getInteger(R.integer.animation_duration_fab);
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showFabShowsTheViewOnceTheAnimationStarts() {
        // With animation off, the view is shown at once.
        Anim.showFab(mApp, mView, 0, false);
        assertEquals(View.VISIBLE, mView.getVisibility());

        mView.setVisibility(View.INVISIBLE);
        // With a 200 ms delay the view stays hidden until the animation starts. After the delay
        // plus the duration it is at full scale and has turned 360 degrees.
        Anim.showFab(mApp, mView, 200, true);
        // hidden through the start delay
        assertEquals(View.INVISIBLE, mView.getVisibility());
        run(200 + mDuration);
        assertEquals(View.VISIBLE, mView.getVisibility());
        assertEquals(1f, mView.getScaleX(), 0f);
        assertEquals(360f, mView.getRotation(), 0f);
    }

    @Test
    public void hideFabHidesAtOnceOrAnimatesAndCallsItsListener() {
        mView.setVisibility(View.VISIBLE);
        // With animation off, hideFab hides the view at once and never calls the listener.
        Anim.hideFab(mApp, mView, false, mListener);
        assertEquals(View.INVISIBLE, mView.getVisibility());
        assertEquals(0, mEnded);

        mView.setVisibility(View.VISIBLE);
        Anim.hideFab(mApp, mView, true, mListener);
        // The 50 ms margin lets the animation reach its end. The listener then runs once and
        // scaleY reaches 0.
        run(mDuration + 50);
        assertEquals(1, mEnded);
        assertEquals(0f, mView.getScaleY(), 0f);
        // hiding at the end is the listener's part
        assertEquals(View.VISIBLE, mView.getVisibility());
    }

    @Test
    public void fadesAndZooms() {
        // A 100 ms fade with no delay is done after 150 ms. The fade-in waits 50 ms, so it needs
        // the 200 ms run.
        Anim.fadeOut(mView, 100, 0, mListener);
        run(150);
        assertEquals(0f, mView.getAlpha(), 0f);
        Anim.fadeIn(mView, 100, 50, null);
        run(200);
        assertEquals(1f, mView.getAlpha(), 0f);

        Anim.zoomOut(mView, 100, 0, null);
        run(150);
        assertEquals(0f, mView.getScaleX(), 0f);
        Anim.zoomIn(mView, 100, 0, mListener);
        run(150);
        assertEquals(1f, mView.getScaleX(), 0f);
        // Only fadeOut and zoomIn were given mListener; the calls with null add nothing, so the
        // count is 2.
        assertEquals(2, mEnded);
    }

    @Test
    public void clearCancelsAndDropsListeners() {
        // With a 500 ms start delay the animator counts as started but has not run yet.
        final ObjectAnimator animator = Anim.fadeIn(mView, 1000, 500, mListener);
        assertTrue(animator.isStarted());
        // After clear, the animator is no longer started and has no listeners left, so
        // getListeners returns null. A null animator is accepted.
        Anim.clear(animator);
        assertFalse(animator.isStarted());
        assertNull(animator.getListeners());
        Anim.clear(null);
    }
}
