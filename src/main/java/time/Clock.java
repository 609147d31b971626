package time;

/**
 * The clock a container hands out; callers read the time through the implementation they expect.
 */
public interface Clock {
}
