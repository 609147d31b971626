/*
 * Converts a Bundle to a JSON string and back, so that parameters can be kept as one string
 * preference under a key. getValue reads that string and parses it with fromJson. A missing key
 * gives null.
 */
package app.analytics;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import util.Checks;

/**
 * A bundle of parameters stored in the measurement preferences as a JSON object.
 */
public final class BundlePreference {
    public final String key;
    public final Preferences store;

    public BundlePreference(Preferences store, String key) {
        this.store = store;
        Checks.checkNotEmpty(key);
        this.key = key;
    }

    public final Bundle getValue() {
        return fromJson(store.getPrefs().getString(key, null));
    }

    /**
     * Keeps string, long and double values; a null bundle gives null.
     */
    public static String toJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (String name : bundle.keySet()) {
                // JSONObject.put rejects a NaN or infinite double with JSONException, which is
                // rethrown as IllegalArgumentException.
                json.put(name, bundle.get(name));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    public static Bundle fromJson(String stored) {
        if (stored == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(stored);
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                // A whole number parsed by JSONObject comes back as an Integer or Long and is
                // stored as a long. A fractional one such as 2.5 is a Double and stays a double.
                // Booleans, arrays and nested objects fail every test and are dropped.
                Object value = json.get(name);
                if (value instanceof String) {
                    bundle.putString(name, (String) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(name, (Double) value);
                } else if (value instanceof Number) {
                    bundle.putLong(name, ((Number) value).longValue());
                }
            }
        } catch (JSONException e) {
            // Malformed JSON gives null rather than an empty or partly filled bundle.
            return null;
        }
        return bundle;
    }
}
