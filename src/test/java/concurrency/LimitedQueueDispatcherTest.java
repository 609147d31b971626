/*
 * Checks a dispatcher that queues blocks and hands at most a given number of workers to a
 * delegate. The delegate only stores each runnable in held, so the test runs the workers by hand
 * and counts them. A shared flag sets what isDispatchNeeded answers.
 */
package concurrency;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

import org.junit.Test;

public class LimitedQueueDispatcherTest {
    /**
     * Each block appends its index when a worker runs it, so the returned list stays empty until
     * the held runnables are run.
     */
    private static List<Integer> dispatchNumbered(LimitedQueueDispatcher dispatcher, int count) {
        List<Integer> ran = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int n = i;
            dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran.add(n));
        }
        return ran;
    }

    @Test
    public void runsQueueWithinParallelismAndYieldsAfter16() {
        List<Runnable> held = new ArrayList<>();
        // An array, so the anonymous delegate can read a flag that the test changes later.
        boolean[] dispatchNeeded = {false};
        CoroutineDispatcher delegate = new CoroutineDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable block) {
                held.add(block);
            }

            @Override
            public boolean isDispatchNeeded(CoroutineContext context) {
                return dispatchNeeded[0];
            }
        };
        LimitedQueueDispatcher dispatcher = new LimitedQueueDispatcher(delegate, 2);
        RuntimeException thrown = new RuntimeException();
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            throw thrown;
        });
        // 21 blocks are dispatched in all, yet only two reach the delegate, one per slot.
        List<Integer> ran = dispatchNumbered(dispatcher, 20);
        assertEquals(2, held.size());
        List<Throwable> handled = new ArrayList<>();
        // The throwing block's exception reaches this handler while the other blocks still run.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> handled.add(e));
        held.forEach(Runnable::run); // the first runs 20 in a row: no dispatch needed
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(List.of(thrown), handled);
        List<Integer> all = IntStream.range(0, 20).boxed().toList();
        assertEquals(all, ran.stream().sorted().toList());
        dispatchNumbered(dispatcher, 3);
        assertEquals(4, held.size()); // both slots given back
        held.clear();
        dispatchNeeded[0] = true;
        ran = dispatchNumbered(new LimitedQueueDispatcher(delegate, 1), 20);
        Runnable worker = held.remove(0);
        worker.run();
        // With dispatch needed, the single worker stops after 16 blocks, in dispatch order, and
        // hands itself back to the delegate.
        assertEquals(all.subList(0, 16), ran);
        assertEquals(List.of(worker), held);
        worker.run();
        assertEquals(all, ran);
    }
}
