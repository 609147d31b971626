package concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

import org.junit.Test;

public class LimitedQueueDispatcherTest {
    /**
     * Holds what is dispatched to it until the test runs it.
     */
    private static final class HeldDispatcher extends CoroutineDispatcher {
        final List<Runnable> held = new ArrayList<>();
        final boolean dispatchNeeded;

        HeldDispatcher(boolean dispatchNeeded) {
            this.dispatchNeeded = dispatchNeeded;
        }

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            held.add(block);
        }

        @Override
        public boolean isDispatchNeeded(CoroutineContext context) {
            return dispatchNeeded;
        }
    }

    private static List<Integer> dispatchNumbered(LimitedQueueDispatcher dispatcher, int count) {
        List<Integer> ran = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int n = i;
            dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran.add(n));
        }
        return ran;
    }

    private static List<Integer> range(int end) {
        return IntStream.range(0, end).boxed().collect(Collectors.toList());
    }

    @Test
    public void runsQueueWithinParallelismAndGoesOnAfterThrow() {
        HeldDispatcher delegate = new HeldDispatcher(false);
        LimitedQueueDispatcher dispatcher = new LimitedQueueDispatcher(delegate, 2);
        RuntimeException thrown = new RuntimeException();
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            throw thrown;
        });
        List<Integer> ran = dispatchNumbered(dispatcher, 4);
        assertEquals(2, delegate.held.size());

        List<Throwable> handled = new ArrayList<>();
        Thread thread = Thread.currentThread();
        thread.setUncaughtExceptionHandler((t, e) -> handled.add(e));
        try {
            delegate.held.remove(0).run();
            delegate.held.remove(0).run();
        } finally {
            thread.setUncaughtExceptionHandler(null);
        }
        assertEquals(1, handled.size());
        assertSame(thrown, handled.get(0));
        Collections.sort(ran);
        assertEquals(range(4), ran);
        assertTrue(delegate.held.isEmpty());

        // Both workers gave their slots back.
        dispatchNumbered(dispatcher, 3);
        assertEquals(2, delegate.held.size());
    }

    @Test
    public void yieldsAfter16TasksWhenDelegateAsks() {
        HeldDispatcher delegate = new HeldDispatcher(true);
        List<Integer> ran = dispatchNumbered(new LimitedQueueDispatcher(delegate, 1), 20);
        Runnable worker = delegate.held.remove(0);
        worker.run();
        assertEquals(range(16), ran);
        assertEquals(List.of(worker), delegate.held);
        delegate.held.remove(0).run();
        assertEquals(range(20), ran);
        assertTrue(delegate.held.isEmpty());

        HeldDispatcher patient = new HeldDispatcher(false);
        ran = dispatchNumbered(new LimitedQueueDispatcher(patient, 1), 20);
        patient.held.remove(0).run();
        assertEquals(range(20), ran);
        assertTrue(patient.held.isEmpty());
    }
}
