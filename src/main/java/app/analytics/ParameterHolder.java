/*
 * Mutable pair of an optional label and a raw parameter map.
 */
package app.analytics;

import java.util.Map;

public final class ParameterHolder {
    public String label;
    public Map params;

    public ParameterHolder(String label) {
        this.label = label;
    }

    public ParameterHolder() {
    }
}
