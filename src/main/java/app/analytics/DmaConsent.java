package app.analytics;

import android.os.Bundle;

import java.util.EnumMap;

/**
 * DMA consent (ad user data) with its source, stored in preferences as {@code serialized}:
 * the source, a colon and the status code. The DMA region and details that callers may pass are
 * not kept.
 */
public final class DmaConsent {
    public final EnumMap<ConsentType, ConsentStatus> statuses;
    public final int source;
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentStatus> statuses, int source, Boolean dmaRegion, String details) {
        this.statuses = statuses;
        this.source = source;
        ConsentStatus adUserData = statuses.get(ConsentType.AD_USER_DATA);
        this.serialized = source + ":" + (adUserData == null ? ConsentStatus.UNINITIALIZED : adUserData).code;
    }

    public DmaConsent(Boolean adUserData, int source, Boolean dmaRegion, String details) {
        this(statuses(ConsentStatus.of(adUserData)), source, dmaRegion, details);
    }

    private static EnumMap<ConsentType, ConsentStatus> statuses(ConsentStatus adUserData) {
        EnumMap<ConsentType, ConsentStatus> statuses = new EnumMap<>(ConsentType.class);
        statuses.put(ConsentType.AD_USER_DATA, adUserData);
        return statuses;
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(statuses(ConsentStatus.fromBundle(bundle, ConsentType.AD_USER_DATA)), source, null, null);
    }

    /**
     * Null stands for nothing stored: unset at the default source.
     */
    public static DmaConsent parse(String serialized) {
        int separator = serialized == null ? -1 : serialized.indexOf(':');
        if (separator < 0 || separator == serialized.length() - 1) {
            return new DmaConsent((Boolean) null, ConsentSettings.DEFAULT_SOURCE, null, null);
        }
        return new DmaConsent(statuses(ConsentStatus.fromCode(serialized.charAt(separator + 1))), Integer.parseInt(serialized.substring(0, separator)), null, null);
    }

    public static Boolean personalizedAdsFromBundle(Bundle bundle) {
        String value = bundle.getString("ad_personalization");
        return "granted".equals(value) ? Boolean.TRUE : "denied".equals(value) ? Boolean.FALSE : null;
    }

    @Override
    public final String toString() {
        return serialized;
    }
}
