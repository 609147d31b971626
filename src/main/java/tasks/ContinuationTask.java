package tasks;

import java.util.concurrent.Executor;

/**
 * Runs its continuation on a finished source task (TaskRunnable mode 18 or 19) and finishes
 * {@code resultTask}; for mode 19 it is also the listener that passes the returned task's outcome
 * on to it.
 */
public final class ContinuationTask extends ListenerEntry {
    public final Continuation continuation;

    ContinuationTask(Executor executor, int mode, Continuation continuation) {
        super(executor, mode, null, null, new SimpleTask());
        this.continuation = continuation;
    }
}
