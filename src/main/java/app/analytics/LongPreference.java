/*
 * Caches one long value stored under a key in the store's SharedPreferences, with a fixed default.
 */
package app.analytics;

import android.content.SharedPreferences;

import util.Checks;

public final class LongPreference {
    public final long defaultValue;
    public final String key;
    public final Preferences store;
    public long cachedValue;
    public boolean valueLoaded;

    public LongPreference(Preferences store, String key, long defaultValue) {
        this.store = store;
        Checks.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final long getValue() {
        // Storage is read only on the first call, and later calls return the cache.
        if (!valueLoaded) {
            valueLoaded = true;
            cachedValue = store.getPrefs().getLong(key, defaultValue);
        }
        return cachedValue;
    }

    public final void setValue(long value) {
        SharedPreferences.Editor edit = store.getPrefs().edit();
        edit.putLong(key, value);
        edit.apply();
        // valueLoaded is left unchanged, so before any load the next getValue rereads storage,
        // which apply has already updated in memory.
        cachedValue = value;
    }
}
