package tasks;

/**
 * Work run on a task's result when it succeeded (TaskRunnable mode 23).
 */
public interface ResultContinuation {
    SimpleTask then(Object result) throws Exception;
}
