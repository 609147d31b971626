package app.analytics;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskRunnable;

/**
 * Work that runs once after a delay: it waits on the main looper as TaskRunnable mode 5, which
 * moves it to the owner's worker and calls onDue.
 */
public abstract class DelayedRunnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable;
    /** When it was scheduled; 0 when it is not. */
    public volatile long scheduledAt;

    public DelayedRunnable(ScheduledTask owner) {
        runnable = new TaskRunnable(owner, 5, this);
    }

    public abstract void onDue();

    public final void schedule(long delay) {
        cancel();
        scheduledAt = System.currentTimeMillis();
        handler.postDelayed(runnable, delay);
    }

    public final void cancel() {
        scheduledAt = 0L;
        handler.removeCallbacks(runnable);
    }
}
