/*
 * Holds the consent status for each consent type, together with the numeric source that set it. It
 * can be built from nullable booleans, from an init bundle's "granted"/"denied" strings, or from a
 * two-character stored string. serialize writes back that same two-character form.
 */
package app.analytics;

import android.os.Bundle;

import java.util.EnumMap;

/**
 * Ad and analytics storage consent with the source that set it. A lower source number takes
 * precedence; stored consent without a source counts as source 100.
 */
public final class ConsentSettings {
    public static final int DEFAULT_SOURCE = 100;
    public final EnumMap<ConsentType, ConsentStatus> statuses;
    public final int source;

    public ConsentSettings(EnumMap<ConsentType, ConsentStatus> statuses, int source) {
        this.statuses = statuses;
        this.source = source;
    }

    public ConsentSettings(Boolean adStorage, Boolean analyticsStorage, int source) {
        this(new EnumMap<>(ConsentType.class), source);
        statuses.put(ConsentType.AD_STORAGE, ConsentStatus.of(adStorage));
        statuses.put(ConsentType.ANALYTICS_STORAGE, ConsentStatus.of(analyticsStorage));
    }

    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        EnumMap<ConsentType, ConsentStatus> statuses = new EnumMap<>(ConsentType.class);
        statuses.put(ConsentType.AD_STORAGE, ConsentStatus.fromBundle(bundle, ConsentType.AD_STORAGE));
        statuses.put(ConsentType.ANALYTICS_STORAGE, ConsentStatus.fromBundle(bundle, ConsentType.ANALYTICS_STORAGE));
        return new ConsentSettings(statuses, source);
    }

    /**
     * Reads consent stored as one status code for ad storage and one for analytics storage.
     */
    public static ConsentSettings parse(String serialized, int source) {
        EnumMap<ConsentType, ConsentStatus> statuses = new EnumMap<>(ConsentType.class);
        // Any string that is not exactly two characters leaves the map empty, so every type reads
        // as UNINITIALIZED. Example: "10" gives ad storage GRANTED and analytics storage DENIED.
        if (serialized != null && serialized.length() == 2) {
            statuses.put(ConsentType.AD_STORAGE, ConsentStatus.fromCode(serialized.charAt(0)));
            statuses.put(ConsentType.ANALYTICS_STORAGE, ConsentStatus.fromCode(serialized.charAt(1)));
        }
        return new ConsentSettings(statuses, source);
    }

    public final String serialize() {
        // The leading "" makes this string concatenation; adding two chars alone would give an
        // int. Example: ad storage granted and analytics unset gives "1-".
        return "" + getStatus(ConsentType.AD_STORAGE).code + getStatus(ConsentType.ANALYTICS_STORAGE).code;
    }

    public final ConsentStatus getStatus(ConsentType type) {
        ConsentStatus status = statuses.get(type);
        // A type that was never put, such as AD_USER_DATA here, reads as UNINITIALIZED rather than
        // null.
        return status == null ? ConsentStatus.UNINITIALIZED : status;
    }

    /**
     * Only an explicit denial withholds consent.
     */
    public final boolean isGranted(ConsentType type) {
        return getStatus(type) != ConsentStatus.DENIED;
    }

    public final boolean isSet() {
        for (ConsentStatus status : statuses.values()) {
            // Any one status that is not UNINITIALIZED makes the settings count as set. The empty
            // map from a failed parse gives false.
            if (status != ConsentStatus.UNINITIALIZED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHigherPrecedence(int source, int storedSource) {
        // Equal sources count as higher precedence, so a later setting from the same source
        // replaces the stored one. Example: source 30 against stored 100 gives true; 100 against
        // stored 30 gives false.
        return source <= storedSource;
    }

    @Override
    public final String toString() {
        // Example output: "10 source 100".
        return serialize() + " source " + source;
    }
}
