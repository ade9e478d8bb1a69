/*
 * Base activity that shows a full-screen loading layout and, once it has started, calls the
 * subclass's next() after a delay in milliseconds read from an integer resource. Leaving the
 * activity before then cancels the wait, and coming back starts it again; next() runs once.
 */
package jp.co.evbelio.android.plus_theme;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import jp.co.evbelio.android.plushome.lib.v3.util.Log;

/**
 * Loading を表示させる Activity
 */
public abstract class LoadingActivity extends AppCompatActivity {
    public static final String TAG = LoadingActivity.class.getName();

    private final Handler mHandler = new Handler();
    private boolean mNextCalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_loading_cover_whole);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Until next() has run, each onStart schedules it; onStop takes back what is still waiting.
        if (mNextCalled) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG);
                mNextCalled = true;
                next();
            }
        }, getApplicationContext().getResources().getInteger(R.integer.duration_longer));
    }

    @Override
    protected void onStop() {
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    protected abstract void next();
}
