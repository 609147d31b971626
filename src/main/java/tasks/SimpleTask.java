package tasks;

import app.dispatch.TaskRunnable;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * A task finished once with a result, an exception or a cancel. Listeners wait in
 * {@code listenerQueue} until {@link #flushListeners()} sees the task finished.
 */
public final class SimpleTask {
    public final Queue<ListenerEntry> listenerQueue = new ConcurrentLinkedQueue<>();
    public boolean canceled;
    private boolean complete;
    private Object result;
    private Exception exception;

    /**
     * Runs the callable on the executor (TaskRunnable mode 24); its value or failure finishes the
     * returned task.
     */
    public static SimpleTask call(Executor executor, Callable callable) {
        SimpleTask task = new SimpleTask();
        executor.execute(new TaskRunnable(task, 24, callable));
        return task;
    }

    public final void setResult(Object result) {
        synchronized (this) {
            this.result = result;
            complete = true;
        }
        flushListeners();
    }

    public final void setException(Exception exception) {
        synchronized (this) {
            this.exception = exception;
            complete = true;
        }
        flushListeners();
    }

    public final void setCanceled() {
        synchronized (this) {
            canceled = true;
            complete = true;
        }
        flushListeners();
    }

    public final synchronized Object getResult() {
        if (canceled) {
            throw new CancellationException("Task is already canceled.");
        }
        if (exception != null) {
            throw new TaskExecutionException(exception);
        }
        return result;
    }

    public final synchronized Exception getException() {
        return exception;
    }

    public final void addSuccessListener(Executor executor, SuccessListener listener) {
        listenerQueue.add(new ListenerEntry(executor, listener));
        flushListeners();
    }

    /**
     * Returns a task finished by the continuation's value once this one finishes (mode 18).
     */
    public final SimpleTask continueWith(Executor executor, Continuation continuation) {
        return addContinuation(new ContinuationTask(executor, 18, continuation));
    }

    /**
     * Returns a task that follows the task the continuation returns once this one finishes (mode 19).
     */
    public final SimpleTask continueWithTask(Executor executor, Continuation continuation) {
        return addContinuation(new ContinuationTask(executor, 19, continuation));
    }

    /**
     * Returns a task that follows the task the continuation returns from this one's result (mode
     * 23); a failure or cancel of this task passes to it without calling the continuation.
     */
    public final SimpleTask onSuccessTask(Executor executor, ResultContinuation continuation) {
        return addContinuation(new ListenerEntry(executor, continuation, new SimpleTask()));
    }

    private SimpleTask addContinuation(ListenerEntry entry) {
        listenerQueue.add(entry);
        flushListeners();
        return entry.resultTask;
    }

    /**
     * Hands each queued entry this task once it is finished; each entry is taken off the queue
     * once, so it runs once.
     */
    public final void flushListeners() {
        synchronized (this) {
            if (!complete) {
                return;
            }
        }
        ListenerEntry entry;
        while ((entry = listenerQueue.poll()) != null) {
            entry.onFinished(this);
        }
    }
}
