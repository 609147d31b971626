/*
 * Caches one string preference after its first read and writes each new value straight through.
 */
package app.analytics;

import util.Checks;

/**
 * A string stored in the measurement preferences, loaded lazily and cached; null removes it.
 */
public final class StringPref {
    public final String key;
    public final Preferences store;
    public String cachedValue;
    public boolean valueLoaded;

    public StringPref(Preferences store, String key) {
        this.store = store;
        Checks.checkNotEmpty(key);
        this.key = key;
    }

    public final String getValue() {
        if (!valueLoaded) {
            // The flag is set before reading, so a stored null is also cached and the file is not
            // read again.
            valueLoaded = true;
            cachedValue = store.getPrefs().getString(key, null);
        }
        return cachedValue;
    }

    public final void setValue(String value) {
        // The cache is updated after the edit is queued, so getValue returns the new value even
        // before apply finishes.
        store.getPrefs().edit().putString(key, value).apply();
        cachedValue = value;
        valueLoaded = true;
    }
}
