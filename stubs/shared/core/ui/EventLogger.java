/*
 * Stand-in for the billing manager that starts a purchase. It hands on to the one billing
 * stand-in, common.library.base.EventLogger, which stays unpaid.
 */
package shared.core.ui;

public class EventLogger {

    private static final BillingManager manager = new BillingManager();

    public static BillingManager getBillingManager() {
        return manager;
    }

    public static class BillingManager {

        public void launchPurchase(String sku) {
            common.library.base.EventLogger.getBilling().purchase(sku);
        }
    }
}
