/*
 * Stand-in for the billing service's refresh notifications. It hands on to the one billing
 * stand-in, common.library.base.EventLogger, whose refresh listeners are told when the purchase
 * state changes.
 */
package app.common;

public class EventLogger {

    public interface Refreshable extends common.library.base.EventLogger.Refreshable {
    }

    private static final EventLogger logger = new EventLogger();

    public static EventLogger getLogger() {
        return logger;
    }

    public void registerRefreshable(Refreshable refreshable) {
        common.library.base.EventLogger.getBilling().addRefreshListener(refreshable);
    }

    public void unregisterRefreshable(Refreshable refreshable) {
        common.library.base.EventLogger.getBilling().removeRefreshListener(refreshable);
    }
}
