package app.analytics;

import android.content.Context;

import events.EventLogger;
import time.Clock;

/**
 * Shared accessors that ComponentBase serves from its MeasurementContainer.
 */
public interface ComponentProvider {
    Clock getClock();

    Context getContext();

    EventLogger getEventLogger();

    Logger getLogger();

    Scheduler getScheduler();
}
