package app.analytics;

public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage"),
    AD_USER_DATA("ad_user_data");

    /** The key of this consent in an init bundle. */
    public final String key;

    ConsentType(String key) {
        this.key = key;
    }
}
