/*
 * Groups six LogChannels, one for each log level, into a counted measurement component that does
 * no work of its own on initialize.
 */
package app.analytics;

import android.util.Log;

/**
 * The measurement log, one channel a level.
 */
public final class Logger extends InitializableComponent {
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel info = new LogChannel(Log.INFO);
    /**
     * notice shares Log.INFO with info, so logcat cannot tell the two channels apart.
     */
    public final LogChannel notice = new LogChannel(Log.INFO);
    public final LogChannel warning = new LogChannel(Log.WARN);
    public final LogChannel error = new LogChannel(Log.ERROR);

    public Logger(MeasurementContainer container) {
        super(container);
        container.countComponent();
    }

    @Override
    public boolean performInitialize() {
        return false;
    }
}
