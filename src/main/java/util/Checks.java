/*
 * Throws on failed preconditions: NullPointerException for null, IllegalArgumentException for a
 * null or empty string, IllegalStateException for a false condition; otherwise the checked value
 * is returned.
 */
package util;

import android.text.TextUtils;

/**
 * Argument and state checks shared by all packages.
 */
public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static String checkNotEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
