/*
 * Static logging helpers around android.util.Log. Errors go to the error log, errorWithArgs
 * formats its message before logging it, and DEBUG is a process-wide switch.
 */
package lib.support.logging;

import android.util.Log;

public class Logger {

    public static final String DEFAULT_TAG = "Notifications";
    /** Set by DebugUtils.setDebug. */
    public static boolean DEBUG = false;

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void errorWithArgs(String tag, String format, Throwable t, Object... args) {
        error(tag, String.format(format, args), t);
    }
}
