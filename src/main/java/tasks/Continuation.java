package tasks;

/**
 * Work run on a finished task (TaskRunnable modes 18 and 19); mode 19 expects a SimpleTask back.
 */
public interface Continuation {
    Object then(SimpleTask task) throws Exception;
}
