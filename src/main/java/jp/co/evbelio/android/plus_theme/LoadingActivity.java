/*
 * Base activity that shows a full-screen loading layout and, each time it starts, calls the
 * subclass's next() after a delay in milliseconds read from an integer resource.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_loading_cover_whole);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The call is posted on every onStart, so coming back to this activity schedules next()
        // again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG);
                next();
            }
        }, getApplicationContext().getResources().getInteger(R.integer.duration_longer));
    }

    protected abstract void next();
}
