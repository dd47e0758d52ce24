/*
 * Stand-in for the app store's billing service, which can't be had here. It is the one billing
 * stand-in that the other billing entry points hand on to: one purchase state, which answers
 * unpaid, and one set of refresh listeners, told when that state changes. A purchase asked for
 * stays unpaid and is written to the log; consuming clears a purchase.
 */
package common.library.base;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class EventLogger {

    public interface Refreshable {
        void refresh();
    }

    private static final Billing billing = new Billing();

    public static Billing getBilling() {
        return billing;
    }

    public static class Billing {

        private final Set<String> purchases = new HashSet<>();
        private final Set<Refreshable> listeners = new LinkedHashSet<>();

        /** 0 means purchased. */
        public int getPurchaseState(String sku) {
            return purchases.contains(sku) ? 0 : -1;
        }

        public void purchase(String sku) {
            Log.i("Billing", "Purchase asked for " + sku + "; the stand-in stays unpaid");
        }

        public void consumePurchase(String sku) {
            Log.i("Billing", "Consume " + sku);
            if (purchases.remove(sku)) {
                changed();
            }
        }

        public void addRefreshListener(Refreshable listener) {
            listeners.add(listener);
        }

        public void removeRefreshListener(Refreshable listener) {
            listeners.remove(listener);
        }

        private void changed() {
            for (Refreshable listener : new ArrayList<>(listeners)) {
                listener.refresh();
            }
        }
    }
}
