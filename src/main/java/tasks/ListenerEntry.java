package tasks;

import app.dispatch.TaskRunnable;

import java.util.concurrent.Executor;

/**
 * A listener queued on a SimpleTask with the executor it runs on and the TaskRunnable mode that
 * runs it (20 complete, 21 failure, 22 success, 23 success continuation). A success continuation
 * entry is itself the listener of the task its continuation returns and passes that task's
 * outcome to {@code resultTask}.
 */
public class ListenerEntry implements SuccessListener, FailureListener, CanceledListener, Runnable {
    private static final int CANCELED = -1;
    public final Executor executor;
    public final int mode;
    /**
     * The lock guarding {@code listener} (modes 20 to 22), or the ResultContinuation (mode 23).
     */
    public final Object lockOrContinuation;
    /**
     * Null once the listener was removed.
     */
    public Object listener;
    public final SimpleTask resultTask;

    ListenerEntry(Executor executor, int mode, Object lockOrContinuation, Object listener, SimpleTask resultTask) {
        this.executor = executor;
        this.mode = mode;
        this.lockOrContinuation = lockOrContinuation;
        this.listener = listener;
        this.resultTask = resultTask;
    }

    public ListenerEntry(Executor executor, CompleteListener listener) {
        this(executor, 20, new Object(), listener, null);
    }

    public ListenerEntry(Executor executor, FailureListener listener) {
        this(executor, 21, new Object(), listener, null);
    }

    public ListenerEntry(Executor executor, SuccessListener listener) {
        this(executor, 22, new Object(), listener, null);
    }

    public ListenerEntry(Executor executor, CanceledListener listener) {
        this(executor, CANCELED, new Object(), listener, null);
    }

    public ListenerEntry(Executor executor, ResultContinuation continuation, SimpleTask resultTask) {
        this(executor, 23, continuation, null, resultTask);
    }

    /**
     * Runs this entry's mode for the finished task on its executor: modes 18 to 20 always, 21 on a
     * failure, 22 and 23 on a success. A canceled listener runs only for a canceled task; a
     * success continuation passes a failure or cancel straight on to its result task.
     */
    final void onFinished(SimpleTask task) {
        Exception exception = task.getException();
        if (mode == CANCELED) {
            if (task.canceled) {
                executor.execute(this);
            }
        } else if (mode == 21) {
            if (exception != null) {
                executor.execute(new TaskRunnable(task, 21, this));
            }
        } else if (mode < 22 || (!task.canceled && exception == null)) {
            executor.execute(new TaskRunnable(task, mode, this));
        } else if (mode == 23) {
            if (task.canceled) {
                onCanceled();
            } else {
                onFailure(exception);
            }
        }
    }

    /**
     * Calls a canceled listener unless it was removed.
     */
    @Override
    public final void run() {
        synchronized (lockOrContinuation) {
            if (listener != null) {
                ((CanceledListener) listener).onCanceled();
            }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        resultTask.setResult(result);
    }

    @Override
    public final void onFailure(Exception exception) {
        resultTask.setException(exception);
    }

    @Override
    public final void onCanceled() {
        resultTask.setCanceled();
    }
}
