package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import org.junit.Test;

public class TaskModesTest {
    private final Executor direct = ExecutorHolder.defaultExecutor;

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
        SimpleTask source = new SimpleTask();
        SimpleTask result = source.continueWith(direct, task -> (Integer) task.getResult() + 1);
        source.setResult(1);
        assertEquals(2, result.getResult());

        List<SimpleTask> called = new ArrayList<>();
        SimpleTask canceledResult = canceled().continueWith(direct, task -> called.add(task));
        assertTrue(canceledResult.canceled);
        assertTrue(called.isEmpty());
        try {
            canceledResult.getResult();
            fail();
        } catch (CancellationException expected) {
        }

        IOException io = new IOException();
        SimpleTask unwrapped = failed(io).continueWith(direct, SimpleTask::getResult);
        assertSame(io, unwrapped.getException());
        try {
            unwrapped.getResult();
            fail();
        } catch (TaskExecutionException e) {
            assertSame(io, e.getCause());
        }

        IllegalStateException thrown = new IllegalStateException();
        assertSame(thrown, succeeded(1).continueWith(direct, task -> {
            throw thrown;
        }).getException());
    }

    @Test
    public void continueWithTaskFollowsReturnedTask() {
        SimpleTask returned = new SimpleTask();
        SimpleTask result = succeeded(1).continueWithTask(direct, task -> returned);
        returned.setResult("x");
        assertEquals("x", result.getResult());

        IOException io = new IOException();
        assertSame(io, succeeded(1).continueWithTask(direct, task -> failed(io)).getException());
        assertTrue(succeeded(1).continueWithTask(direct, task -> canceled()).canceled);

        Exception nullReturn = succeeded(1).continueWithTask(direct, task -> null).getException();
        assertTrue(nullReturn instanceof NullPointerException);
        assertEquals("Continuation returned null", nullReturn.getMessage());
    }

    @Test
    public void flushHandsEachEntryItsModeOnItsExecutor() {
        List<Object> calls = new ArrayList<>();
        int[] executed = new int[1];
        Executor counting = command -> {
            executed[0]++;
            command.run();
        };
        SimpleTask task = new SimpleTask();
        task.listenerQueue.add(new ListenerEntry(counting, (CompleteListener) calls::add));
        task.listenerQueue.add(new ListenerEntry(counting, (FailureListener) calls::add));
        task.listenerQueue.add(new ListenerEntry(counting, (CanceledListener) () -> calls.add("canceled")));
        ListenerEntry removed = new ListenerEntry(counting, (SuccessListener) result -> calls.add("removed"));
        removed.listener = null;
        task.listenerQueue.add(removed);
        task.flushListeners();
        task.addSuccessListener(counting, calls::add);
        assertEquals(0, executed[0]);
        task.setResult("r");
        assertEquals(List.of(task, "r"), calls);
        assertEquals(3, executed[0]);
        assertTrue(task.listenerQueue.isEmpty());

        calls.clear();
        IOException io = new IOException();
        SimpleTask failedTask = failed(io);
        failedTask.addSuccessListener(counting, calls::add);
        failedTask.listenerQueue.add(new ListenerEntry(counting, (FailureListener) calls::add));
        failedTask.flushListeners();
        SimpleTask canceledTask = canceled();
        canceledTask.listenerQueue.add(new ListenerEntry(counting, (CanceledListener) () -> calls.add("canceled")));
        canceledTask.flushListeners();
        assertEquals(List.of(io, "canceled"), calls);
    }

    @Test
    public void onSuccessTaskFollowsTaskFromResult() {
        SimpleTask source = new SimpleTask();
        SimpleTask result = source.onSuccessTask(direct, value -> succeeded(value + "b"));
        source.setResult("a");
        assertEquals("ab", result.getResult());

        IOException io = new IOException();
        assertSame(io, succeeded("a").onSuccessTask(direct, value -> failed(io)).getException());
        assertTrue(succeeded("a").onSuccessTask(direct, value -> canceled()).canceled);
        assertTrue(succeeded("a").onSuccessTask(direct, value -> {
            throw new CancellationException();
        }).canceled);
        assertEquals("Continuation returned null",
                succeeded("a").onSuccessTask(direct, value -> null).getException().getMessage());

        List<Object> called = new ArrayList<>();
        assertSame(io, failed(io).onSuccessTask(direct, value -> {
            called.add(value);
            return null;
        }).getException());
        assertTrue(canceled().onSuccessTask(direct, value -> null).canceled);
        assertTrue(called.isEmpty());
    }

    @Test
    public void callFinishesTaskWithCallableOutcome() {
        assertEquals(5, SimpleTask.call(direct, () -> 5).getResult());
        IOException io = new IOException();
        assertSame(io, SimpleTask.call(direct, () -> {
            throw io;
        }).getException());
        AssertionError error = new AssertionError();
        Exception wrapped = SimpleTask.call(direct, () -> {
            throw error;
        }).getException();
        assertTrue(wrapped instanceof RuntimeException);
        assertSame(error, wrapped.getCause());
    }
}
