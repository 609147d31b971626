/*
 * Holds one shared DirectExecutor, which runs listeners on the calling thread.
 */
package tasks;

import executor.DirectExecutor;

public final class ExecutorHolder {
    public static final DirectExecutor defaultExecutor = new DirectExecutor();

    private ExecutorHolder() {
    }
}
