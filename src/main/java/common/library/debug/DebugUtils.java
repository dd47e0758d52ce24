package common.library.debug;

import android.util.Log;

import lib.support.logging.Logger;

public class DebugUtils {

    /** A debug build. */
    public static final boolean DEBUG = false;
    /** Debug mode can be entered from the About dialog. */
    public static final boolean DEBUG_MODE = true;
    public static final String LOG_TAG = Logger.DEFAULT_TAG;

    /**
     * Debug mode is the one flag that Logger.DEBUG holds.
     */
    public static void setDebug(String version, boolean debug) {
        Logger.DEBUG = debug;
        log(LOG_TAG, "Debug mode " + debug + " for " + version);
    }

    public static void log(String tag, String message) {
        if (Logger.DEBUG) {
            Log.d(tag, message);
        }
    }
}
