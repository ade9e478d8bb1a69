package jp.co.evbelio.android.plushome.lib.v3.util;

import android.support.annotation.Size;
import android.support.annotation.WorkerThread;

/**
 * スリープ ユーティリティ クラスです。
 * <p/>
 * スレッドのスリープを提供します。
 * 指定の時間間隔のスリープの制約を提供します。
 *
 */
public final class Sleeper {

    private Sleeper() {
        // DO NOTHING
    }

    /**
     * スリープを開始するための開始時点を返します。
     * <p/>
     * {@link System#nanoTime}を返します。
     *
     * @return 時間（ナノ秒）
     */
    public static @Size(min = 0) long beginNanoTime() {
        return System.nanoTime();
    }

    /**
     * 開始時点の経過時間を返します。
     * <p/>
     * 開始時点以降の時間を返します。
     *
     * @param startNanoTime 各デバイス内での任意の開始時点（ナノ秒）
     * @return 経過時間（ミリ秒）
     */
    public static @Size(min = 0) long processingMilliTime(@Size(min = 0) long startNanoTime) {
        final float milliNS = 1000000f;
        // Nanosecond difference divided by one million and truncated toward zero, e.g. 2,500,000
        // ns gives 2 ms; float precision can drop low digits on long spans.
        return (long) ((System.nanoTime() - startNanoTime) / milliNS);
    }

    /**
     * スリープします。
     * <p/>
     * スリープ時間に開始時点からの経過時間が含まれます。
     *
     * @param sleepMillis   スリープ時間（ミリ秒）
     * @param startNanoTime 各デバイス内での任意の開始時点（ナノ秒）
     * @return 実際にスリープする時間（ミリ秒）
     */
    @WorkerThread
    public static @Size(min = 0)
    long sleep(@Size(min = 0) long sleepMillis, @Size(min = 0) long startNanoTime) {
        // Time already spent since startNanoTime counts against the budget, e.g. 100 ms asked
        // after 30 ms elapsed sleeps 70 ms.
        final long restMillis = sleepMillis - processingMilliTime(startNanoTime);
        if (restMillis > 0) {
            sleep(restMillis);
        }

        // Can be zero or negative when the work already took longer than sleepMillis; no sleep
        // happens then.
        return restMillis;
    }

    /**
     * スリープします。
     *
     * @param restMillis スリープ時間（ミリ秒）
     */
    @WorkerThread
    public static void sleep(@Size(min = 0) long restMillis) {
        try {
            // An interrupt ends the sleep early; the thread's interrupted status is restored so
            // the caller can see it.
            Thread.sleep(restMillis);
        } catch (InterruptedException err) {
            Thread.currentThread().interrupt();
        }
    }
}
