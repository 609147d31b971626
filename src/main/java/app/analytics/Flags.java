/*
 * Holds one FlagDefinition per measurement feature, each keyed by its manifest meta-data name;
 * callers read these static constants directly.
 */
package app.analytics;

/**
 * The feature flags the measurement code reads.
 */
public final class Flags {
    /**
     * Every default here is true, so a feature is turned off only when manifest meta-data of the
     * same name sets it false.
     */
    public static final FlagDefinition TRIGGER_RECEIVER = new FlagDefinition("measurement.trigger_receiver", true);
    public static final FlagDefinition CONSENT_DEFAULTS = new FlagDefinition("measurement.consent_defaults", true);
    public static final FlagDefinition CONSENT_SOURCE_TRACKING = new FlagDefinition("measurement.consent_source_tracking", true);
    public static final FlagDefinition TCF_CLIENT = new FlagDefinition("measurement.tcf_client", true);
    public static final FlagDefinition SESSION_ID_API = new FlagDefinition("measurement.session_id_api", true);
    public static final FlagDefinition DMA_SERVICE_UPDATE = new FlagDefinition("measurement.dma_service_update", true);
    public static final FlagDefinition TRIGGER_TIMESTAMPS = new FlagDefinition("measurement.trigger_timestamps", true);
    public static final FlagDefinition DEEP_LINK_GBRAID = new FlagDefinition("measurement.deep_link_gbraid", true);

    /**
     * The private constructor keeps this a holder of constants with no instances.
     */
    private Flags() {
    }
}
