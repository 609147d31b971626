package api;

import android.os.Bundle;

import app.analytics.AppMetadata;
import app.analytics.ServiceClient;

/**
 * Work on the measurement service chosen by index; index 10 sends the default event parameters
 * (third) with the app's metadata (second) through the client (first).
 */
public final class IndexedRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int index;

    public IndexedRunnable(Object first, Object second, Object third, int index) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.index = index;
    }

    @Override
    public final void run() {
        if (index == 10) {
            ((ServiceClient) first).service.setDefaultEventParameters((Bundle) third, (AppMetadata) second);
        }
    }
}
