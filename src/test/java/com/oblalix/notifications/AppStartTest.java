/*
 * Robolectric checks of what the app does as it starts. One test covers the permanent notification
 * and the promo registration. The other covers reposting still-active notes after a restart, and
 * the theme preference taking effect as soon as it is written.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Notification;

import androidx.appcompat.app.AppCompatDelegate;

import com.oblalix.notifications.app.App;
import com.oblalix.notifications.ui.SettingsFragment;
import com.oblalix.notifications.utils.ClipboardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startPostsPermanentNotificationAndRegistersPromo() {
        // The test posts nothing itself, so notification 100 can only come from app startup.
        Notification permanent = notifications().getNotification(100);
        assertNotNull(permanent);
        assertEquals(2, permanent.actions.length);
        assertEquals("Paste", permanent.actions[0].title.toString());
        assertEquals("Create", permanent.actions[1].title.toString());
        assertTrue((permanent.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(App.findPromo("pro"));
    }

    @Test
    public void startRepostsActiveNotesAndFollowsTheme() {
        ClipboardUtils.showTextNotification(-1, "kept", false);
        int id = SettingsFragment.loadNotes().get(0).getId();
        // Clearing every notification means the assertions after restartApp can only pass if
        // startup reposts them.
        app().getSystemService(android.app.NotificationManager.class).cancelAll();

        prefs().edit().putString(app().getString(R.string.settings_theme_key), "dark").commit();
        // This is checked straight after commit, so night mode must follow the preference the
        // moment it is written.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        restartApp();
        assertNotNull(notifications().getNotification(id));
        assertNotNull(notifications().getNotification(100));
    }
}
