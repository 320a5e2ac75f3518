package com.hf.csyxzs.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every period; the first run comes one period after start().
 * A stopped timer can be started again.
 */
public class LightweightTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final long period;

    /**
     * The next run is posted before the task runs, so a task that calls stop() cancels it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, period);
            task.run();
        }
    };

    public LightweightTimer(Runnable task, long period) {
        this.task = task;
        this.period = period;
    }

    public void start() {
        // Clearing any pending tick first means repeated start() calls never run the task twice
        // per period.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, period);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
