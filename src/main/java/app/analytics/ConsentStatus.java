package app.analytics;

import android.os.Bundle;

public enum ConsentStatus {
    UNINITIALIZED('-'),
    GRANTED('1'),
    DENIED('0');

    /** The character that stands for this status in stored consent. */
    public final char code;

    ConsentStatus(char code) {
        this.code = code;
    }

    public static ConsentStatus of(Boolean granted) {
        return granted == null ? UNINITIALIZED : granted ? GRANTED : DENIED;
    }

    public static ConsentStatus fromCode(char code) {
        return code == GRANTED.code ? GRANTED : code == DENIED.code ? DENIED : UNINITIALIZED;
    }

    /**
     * Reads "granted" or "denied" under the type's key; anything else is UNINITIALIZED.
     */
    public static ConsentStatus fromBundle(Bundle bundle, ConsentType type) {
        String value = bundle.getString(type.key);
        return "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : UNINITIALIZED;
    }
}
