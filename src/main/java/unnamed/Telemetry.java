package unnamed;

import com.pelreto.cedp.Log;

/**
 * Records usage events as log lines. Events in use: 23 with 1 on start and 2 on ENTER, 599 with
 * the title number of a title jump.
 */
public final class Telemetry {

    private Telemetry() {
    }

    public static void report(int event, int value) {
        Log.msg("Telemetry event " + event + " value " + value);
    }
}
