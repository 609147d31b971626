package compat;

/**
 * Shared lock of the receiver registration helpers.
 */
public final class ReceiverCompat {
    public static final Object lock = new Object();

    private ReceiverCompat() {
    }
}
