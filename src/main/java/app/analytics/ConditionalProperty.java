package app.analytics;

/**
 * A user property set for one app; a null value removes it.
 */
public final class ConditionalProperty {
    public final String appId;
    public final UserProperty property;

    public ConditionalProperty(String appId, UserProperty property) {
        this.appId = appId;
        this.property = property;
    }
}
