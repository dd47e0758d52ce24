/*
 * Adds debug-only menu entries, shown only when Logger.DEBUG is set, that consume the remove-ads
 * purchase or force a crash, and handles their selection.
 */
package com.oblalix.notifications.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.oblalix.notifications.R;
import com.oblalix.notifications.ui.ActivityMain;

import lib.support.logging.Logger;
import lib.support.purchases.EventLogger;

public class ProHelper {

    public static void init(Context context) {
    }

    public static void addDebugMenu(Menu debugMenu, ActivityMain main) {
        if (!isDebugBuild()) {
            return;
        }

        // Item ids 8 and 12 must match the cases in onDebugMenuItemSelected.
        SubMenu menu = debugMenu.addSubMenu(1, 0, 101, "DEBUG/TEST");
        menu.add(0, 8, 108, "Consume Purchase");
        menu.add(0, 12, 111, "Force Crash");
    }

    public static boolean isDebugBuild() {
        return Logger.DEBUG;
    }

    /**
     * Returns true after consuming the purchase, throws for the crash item, and returns false for
     * any other id so the caller can handle it.
     */
    public static boolean onDebugMenuItemSelected(MenuItem item, ActivityMain main) {
        switch (item.getItemId()) {
            case 8:
                EventLogger.getInstance().consumePurchase(main.getString(R.string.sku_remove_ads));
                return true;

            case 12:
                throw new RuntimeException("Forcing Crash");
        }

        return false;
    }

}
