/*
 * Called with the finished task whatever its outcome (mode 20).
 */
package tasks;

public interface CompleteListener {
    void onComplete(SimpleTask task);
}
