/*
 * Stand-in for the purchases service that consumes a purchase. It hands on to the one billing
 * stand-in, common.library.base.EventLogger.
 */
package lib.support.purchases;

public class EventLogger {

    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    public void consumePurchase(String sku) {
        common.library.base.EventLogger.getBilling().consumePurchase(sku);
    }
}
