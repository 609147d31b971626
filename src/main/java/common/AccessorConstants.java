package common;

/**
 * Read by the sign-in result handling before it resolves an accessor; nothing depends on its value.
 */
public final class AccessorConstants {
    public static final int marker = 0;

    private AccessorConstants() {
    }
}
