/*
 * Stand-in for the analytics service, which can't be had here: it writes each event and its
 * properties to the log.
 */
package app.analytics;

import android.util.Log;

import java.util.HashMap;

public class EventLogger {

    public static void logEvent(String name, HashMap<String, Object> properties) {
        Log.i("Analytics", name + " " + properties);
    }
}
