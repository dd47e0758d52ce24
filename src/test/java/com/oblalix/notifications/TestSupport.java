/*
 * Gathers the helpers every test class imports statically: the running App, its default
 * preferences, the shadow notification manager and a launch of the main activity. It also provides
 * a new App instance built over the same base context, and a way to set the billing purchase state
 * by reflection.
 */
package com.oblalix.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.oblalix.notifications.app.App;
import com.oblalix.notifications.ui.ActivityMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;
import java.util.Set;

import common.library.base.EventLogger;

/** Shared steps of the tests. */
final class TestSupport {

    static App app() {
        return App.getInstance();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Starts the application again, as a new process would, over what the last one stored. */
    static App restartApp() {
        // attachBaseContext is protected, so it is called by reflection with the running
        // application's base context; onCreate then runs over the preferences and files already
        // stored.
        App started = new App();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, started, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        started.onCreate();
        return started;
    }

    static ActivityMain startMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
        // Idles so that work posted during startup is done before the caller uses the activity.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Sets the billing stand-in's purchase state from the tests alone, and tells its listeners. */
    @SuppressWarnings("unchecked")
    static void setPaid(boolean paid) throws Exception {
        // purchases and changed are private in Billing, so reflection reaches them; changed then
        // tells each refresh listener, as a real purchase update would.
        EventLogger.Billing billing = EventLogger.getBilling();
        java.lang.reflect.Field purchases = EventLogger.Billing.class.getDeclaredField("purchases");
        purchases.setAccessible(true);
        Set<String> set = (Set<String>) purchases.get(billing);
        String sku = app().getString(R.string.sku_remove_ads);
        // Adding or removing the sku_remove_ads string flips getPurchaseState for it between 0,
        // purchased, and -1.
        if (paid) set.add(sku); else set.remove(sku);
        Method changed = EventLogger.Billing.class.getDeclaredMethod("changed");
        changed.setAccessible(true);
        changed.invoke(billing);
    }
}
