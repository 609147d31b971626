/*
 * Stand-in for a class of Play Services' measurement library, which is not served to this build.
 * It holds only what this project calls.
 */
package com.google.android.gms.internal.measurement;

import android.content.SharedPreferences;

import app.analytics.EventRecorder;

public final class c5 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int a;
    public final Object b;

    public c5(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    /**
     * Kind 1 watches the default preferences for TCF keys and schedules the recorder's TcfObserver.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (a == 1 && key != null && key.startsWith("IABTCF_")) {
            ((EventRecorder) b).tcfObserver.schedule(500L);
        }
    }
}
