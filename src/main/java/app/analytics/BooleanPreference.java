/*
 * Reads a boolean from the measurement preferences only on the first getValue call and caches it.
 * setValue writes the new value through to the store and updates the cache, so later reads never
 * go back to the store.
 */
package app.analytics;

import util.Checks;

/**
 * A boolean stored in the measurement preferences, loaded lazily and cached.
 */
public final class BooleanPreference {
    public final boolean defaultValue;
    public final String key;
    public final Preferences store;
    public boolean cachedValue;
    public boolean valueLoaded;

    public BooleanPreference(Preferences store, String key, boolean defaultValue) {
        this.store = store;
        Checks.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final boolean getValue() {
        if (!valueLoaded) {
            valueLoaded = true;
            cachedValue = store.getPrefs().getBoolean(key, defaultValue);
        }
        return cachedValue;
    }

    public final void setValue(boolean value) {
        store.getPrefs().edit().putBoolean(key, value).apply();
        // apply() writes to disk asynchronously, so the cache and loaded flag are set here at
        // once; getValue then returns the new value without waiting for the write.
        cachedValue = value;
        valueLoaded = true;
    }
}
