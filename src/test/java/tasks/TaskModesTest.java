/*
 * Exercises SimpleTask's continuation modes and listener queue with tasks built already succeeded,
 * failed or canceled. Each result is read right after the call, so the tests depend on direct
 * running the work before it returns. The checks cover how results, exceptions and cancellation
 * pass from a source task, from a continuation's own outcome, or from the task a continuation
 * returns.
 */
package tasks;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import org.junit.Test;

public class TaskModesTest {
    private final Executor direct = ExecutorHolder.defaultExecutor;
    private final IOException io = new IOException();

    private static SimpleTask succeeded(Object result) {
        SimpleTask task = new SimpleTask();
        task.setResult(result);
        return task;
    }

    private static SimpleTask failed(Exception exception) {
        SimpleTask task = new SimpleTask();
        task.setException(exception);
        return task;
    }

    private static SimpleTask canceled() {
        SimpleTask task = new SimpleTask();
        task.setCanceled();
        return task;
    }

    @Test
    public void continueWithPassesResultCancelAndFailure() {
        assertEquals(2, succeeded(1).continueWith(direct, task -> (Integer) task.getResult() + 1).getResult());
        List<SimpleTask> called = new ArrayList<>();
        // Cancellation passes through, and the continuation is never called.
        assertTrue(canceled().continueWith(direct, called::add).canceled);
        assertTrue(called.isEmpty());
        assertSame(io, failed(io).continueWith(direct, SimpleTask::getResult).getException());
        IllegalStateException thrown = new IllegalStateException();
        // A continuation that throws fails the result with that same exception.
        assertSame(thrown, succeeded(1).continueWith(direct, task -> {
            throw thrown;
        }).getException());
    }

    @Test
    public void continueWithTaskFollowsReturnedTask() {
        SimpleTask returned = new SimpleTask();
        // The result stays pending until returned completes, then takes its value.
        SimpleTask result = succeeded(1).continueWithTask(direct, task -> returned);
        returned.setResult("x");
        assertEquals("x", result.getResult());
        assertSame(io, succeeded(1).continueWithTask(direct, task -> failed(io)).getException());
        assertTrue(succeeded(1).continueWithTask(direct, task -> canceled()).canceled);
        // A null task from the continuation fails the result with this message.
        assertEquals("java.lang.NullPointerException: Continuation returned null",
                succeeded(1).continueWithTask(direct, task -> null).getException().toString());
    }

    @Test
    public void flushHandsEachEntryItsModeOnItsExecutor() {
        List<Object> calls = new ArrayList<>();
        List<Runnable> queued = new ArrayList<>();
        Executor deferred = queued::add;
        SimpleTask task = new SimpleTask();
        task.listenerQueue.add(new ListenerEntry(deferred, (CompleteListener) calls::add));
        task.listenerQueue.add(new ListenerEntry(deferred, (FailureListener) calls::add));
        // An entry whose listener is cleared stands for a removed listener.
        ListenerEntry removed = new ListenerEntry(deferred, (SuccessListener) calls::add);
        removed.listener = null;
        task.listenerQueue.add(removed);
        task.addSuccessListener(deferred, calls::add);
        // Nothing is handed to the executor before the task completes.
        assertTrue(queued.isEmpty());
        task.setResult("r");
        // Completion posts three runnables for four entries. Running them records only the task,
        // from the complete listener, and then the value.
        assertEquals(3, queued.size());
        queued.forEach(Runnable::run);
        assertEquals(List.of(task, "r"), calls);
        calls.clear();
        SimpleTask failedTask = failed(io);
        failedTask.listenerQueue.add(new ListenerEntry(direct, (FailureListener) calls::add));
        // On a task that has already failed, this call leaves only the failure listener's record,
        // the stored exception.
        failedTask.addSuccessListener(direct, calls::add);
        assertEquals(List.of(io), calls);
    }

    @Test
    public void onSuccessTaskFollowsTaskFromResult() {
        SimpleTask source = new SimpleTask();
        // The result follows the task built from the source's value, so a becomes ab.
        SimpleTask result = source.onSuccessTask(direct, value -> succeeded(value + "b"));
        source.setResult("a");
        assertEquals("ab", result.getResult());
        // A CancellationException from the function cancels the result instead of failing it.
        assertTrue(succeeded("a").onSuccessTask(direct, value -> {
            throw new CancellationException();
        }).canceled);
        // A failed or canceled source passes its state straight to the result.
        assertSame(io, failed(io).onSuccessTask(direct, value -> null).getException());
        assertTrue(canceled().onSuccessTask(direct, value -> null).canceled);
    }

    @Test
    public void callFinishesTaskWithCallableOutcome() {
        // A value and a checked exception are kept as they are.
        assertEquals(5, SimpleTask.call(direct, () -> 5).getResult());
        assertSame(io, SimpleTask.call(direct, () -> {
            throw io;
        }).getException());
        AssertionError error = new AssertionError();
        // An Error is wrapped in a RuntimeException whose cause is that Error.
        Exception wrapped = SimpleTask.call(direct, () -> {
            throw error;
        }).getException();
        assertTrue(wrapped instanceof RuntimeException);
        assertSame(error, wrapped.getCause());
    }
}
