package tasks;

/**
 * Thrown by {@link SimpleTask#getResult()} for a failed task; the cause is the failure.
 */
public final class TaskExecutionException extends RuntimeException {
    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
