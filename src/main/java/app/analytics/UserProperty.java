/*
 * Pairs a user property's name with its value, which the uploader stores as its string form.
 */
package app.analytics;

public final class UserProperty {
    public final String name;
    private final Object value;

    public UserProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public final Object getValue() {
        return value;
    }
}
