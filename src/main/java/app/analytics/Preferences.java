/*
 * Owns the measurement SharedPreferences file and the typed values kept in it. onInitialize opens
 * the file; before that, getPrefs throws, and so do the StringPref fields here, which read through
 * it. Besides the per-key preference fields, it stores consent together with its source, the
 * deferred-collection flag, and per-source trigger timestamps in a compact string form.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import util.Checks;

/**
 * The measurement SharedPreferences, opened at startup, and the values kept in them.
 */
public final class Preferences extends InitializableComponent {
    private static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;
    /**
     * Null until onInitialize runs; read it through getPrefs, which fails fast instead of
     * returning null.
     */
    public SharedPreferences sharedPreferences;
    public final LongPreference firstOpenTime = new LongPreference(this, "first_open_time", 0L);
    public final LongPreference sessionId = new LongPreference(this, "session_id", 0L);
    public final LongPreference lastActivityTime = new LongPreference(this, "last_activity_time", 0L);
    public final LongPreference pendingTime = new LongPreference(this, "pending_time", 0L);
    public final StringPref pendingValue = new StringPref(this, "pending_value");
    public final StringPref appInstanceIdPref = new StringPref(this, "app_instance_id");
    public final StringPref rolloutsPref = new StringPref(this, "stored_rollouts");
    public final StringPref personalizedAdsPref = new StringPref(this, "allow_personalized_ads");
    public final StringPref tcfString = new StringPref(this, "stored_tcf_string");
    public final BooleanPreference firstRunComplete = new BooleanPreference(this, "first_run_complete", false);
    public final BooleanPreference deferredDeepLinkFlag = new BooleanPreference(this, "deferred_deep_link_fetched", false);
    public final BundlePreference defaultParams = new BundlePreference(this, "default_event_parameters");

    public Preferences(MeasurementContainer container) {
        super(container);
        container.countComponent();
    }

    @Override
    public boolean performInitialize() {
        return false;
    }

    public final void onInitialize() {
        // MODE_PRIVATE limits the file to this app's user id.
        sharedPreferences = getContext().getSharedPreferences("measurement_prefs", Context.MODE_PRIVATE);
    }

    public final SharedPreferences getPrefs() {
        return Checks.checkNotNull(sharedPreferences);
    }

    /**
     * The app's default preferences, where consent management platforms keep the IABTCF_ keys.
     */
    public final SharedPreferences getDefaultPrefs() {
        return getContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public final ConsentSettings getConsent() {
        // With no stored source, DEFAULT_SOURCE is used, so parse always gets a source, even on
        // first run.
        return ConsentSettings.parse(getPrefs().getString("consent_settings", null), getPrefs().getInt("consent_source", ConsentSettings.DEFAULT_SOURCE));
    }

    public final void setConsent(ConsentSettings consent) {
        // Settings and their source are written in one edit so they stay paired.
        getPrefs().edit().putString("consent_settings", consent.serialize()).putInt("consent_source", consent.source).apply();
    }

    public final boolean acceptsConsentSource(int source) {
        // Compares the offered source against the stored one, falling back to DEFAULT_SOURCE when
        // none has been saved.
        return ConsentSettings.isHigherPrecedence(source, getPrefs().getInt("consent_source", ConsentSettings.DEFAULT_SOURCE));
    }

    public final void setDeferredCollection(boolean deferred) {
        getPrefs().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /**
     * The timestamp of the last registered trigger per source, stored as "source:timestamp" pairs.
     */
    public final SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        // TextUtils.split of an empty string gives an empty array, so storage with no entries
        // yields an empty map. Example: "1:1000,3:2500" gives source 1 with 1000 and source 3 with
        // 2500.
        for (String entry : TextUtils.split(getPrefs().getString("trigger_timestamps", ""), ",")) {
            String[] parts = entry.split(":");
            // Each entry must have the form int:long; an entry that lacks either part throws here.
            timestamps.put(Integer.parseInt(parts[0]), Long.parseLong(parts[1]));
        }
        return timestamps;
    }

    public final void setTriggerTimestamps(SparseArray<Long> timestamps) {
        StringBuilder stored = new StringBuilder();
        for (int i = 0; i < timestamps.size(); i++) {
            // The comma goes before every entry except the first. SparseArray walks its keys in
            // ascending order, so the stored string is sorted by source.
            stored.append(i == 0 ? "" : ",").append(timestamps.keyAt(i)).append(':').append(timestamps.valueAt(i));
        }
        getPrefs().edit().putString("trigger_timestamps", stored.toString()).apply();
    }

    /**
     * A session expires 30 minutes after the last tracked activity.
     */
    public final boolean isSessionExpired(long now) {
        // Example: with lastActivityTime 1000, now 1801000 is exactly 30 minutes later and not yet
        // expired; one millisecond later it is expired.
        return now - lastActivityTime.getValue() > SESSION_TIMEOUT_MILLIS;
    }
}
