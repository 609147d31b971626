package app.analytics;

/**
 * A feature flag: manifest meta-data of the same name sets it, else it has its default.
 */
public final class FlagDefinition {
    public final String name;
    public final boolean defaultValue;

    public FlagDefinition(String name, boolean defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
