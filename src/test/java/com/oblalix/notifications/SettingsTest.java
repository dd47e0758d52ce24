/*
 * Opens SettingsFragment from the main activity's toolbar menu and drives its preferences the way
 * their dialogs would. Edit-text values go through the change listener first. A refused value
 * leaves a confirm dialog, whose positive button the test presses. The tests check trimming of
 * saved notes and notifications, purchase requests written to the Billing log, night mode, and the
 * permanent notification switch.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.oblalix.notifications.app.App;
import com.oblalix.notifications.ui.ActivityMain;
import com.oblalix.notifications.ui.SettingsFragment;
import com.oblalix.notifications.utils.ClipboardUtils;
import com.takisoft.preferencex.EditTextPreference;

import app.notes.SavedNote;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsFragment openSettings() {
        ActivityMain a = startMain();
        // Selecting the settings item puts SettingsFragment into the main fragment container, and
        // idling the looper lets that transaction run before the lookup.
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_main);
    }

    private static void notes(String... texts) {
        for (String text : texts) {
            ClipboardUtils.showTextNotification(-1, text, false);
            // Lets the clock move on between posts, so each note is posted at a later time than
            // the one before it.
            SystemClock.sleep(10);
        }
    }

    /** Enters a value as the preference's dialog does; returns whether it was accepted. */
    private static boolean enter(SettingsFragment f, int key, String value) {
        EditTextPreference p = f.findPreference(f.getString(key));
        // A false result means the listener refused the value, so setText is skipped, as the
        // dialog would skip it.
        boolean accepted = p.callChangeListener(value);
        if (accepted) p.setText(value);
        ShadowLooper.idleMainLooper();
        return accepted;
    }

    /** Checks that the latest popup shows the message and presses its positive button. */
    private static void confirm(String message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button carries out what the dialog asked for, such as trimming the
        // notes or asking for the purchase.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertPurchaseAskedStillUnpaid() {
        // Billing's purchase() only writes this log line and adds nothing to its purchases, so the
        // ads stay unremoved.
        assertTrue(ShadowLog.getLogsForTag("Billing").get(0).msg.startsWith("Purchase asked for remove_ads"));
        assertFalse(App.isAdsRemoved());
    }

    @Test
    public void settingsOpenFromMenuAndThemeSwitchesNightMode() {
        SettingsFragment f = openSettings();
        assertNotNull(f);
        ListPreference theme = f.findPreference(f.getString(R.string.settings_theme_key));
        // Same listener-then-set order as enter; "dark" must switch the default night mode to
        // MODE_NIGHT_YES.
        if (theme.callChangeListener("dark")) theme.setValue("dark");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void maxSavedConfirmsAndTrimsAsksToBuyOrShowsError() {
        notes("1", "2", "3", "4");
        SettingsFragment f = openSettings();
        int key = R.string.settings_key_max_saved;

        // Lowering 4 saved notes to 3 is refused at first, and nothing is deleted until the dialog
        // is confirmed. Then the newest three stay, "4" first and "2" last, and "1" is gone.
        assertFalse(enter(f, key, "3"));
        assertEquals(4, SettingsFragment.loadNotes().size());
        confirm("Only the newest 3 notes will be kept. The older ones will be deleted.");
        List<SavedNote> kept = SettingsFragment.loadNotes();
        assertEquals(3, kept.size());
        assertEquals("4", kept.get(0).getText());
        assertEquals("2", kept.get(2).getText());

        // 11 leads to the upgrade dialog, while 5 is later accepted with no dialog at all.
        assertFalse(enter(f, key, "11"));
        confirm("Saving more notes requires the Pro upgrade.");
        assertPurchaseAskedStillUnpaid();

        // A non-number and zero bring the same message, and neither changes the three kept notes.
        assertFalse(enter(f, key, "abc"));
        confirm("Please enter a number greater than zero.");
        assertFalse(enter(f, key, "0"));
        confirm("Please enter a number greater than zero.");
        assertEquals(3, SettingsFragment.loadNotes().size());
        assertTrue(enter(f, key, "5"));
        assertEquals(5, SettingsFragment.getMaxSaved());
    }

    @Test
    public void maxNotificationsTrimsOrAsksToBuy() {
        notes("older", "newer");
        int older = SettingsFragment.loadNotes().get(1).getId();
        SettingsFragment f = openSettings();
        int key = R.string.settings_key_max_notification;

        // Lowering to 1 is accepted at once: the older note's notification is cancelled and the
        // note is marked inactive, while the newer note stays active.
        assertTrue(enter(f, key, "1"));
        assertNull(notifications().getNotification(older));
        assertFalse(SettingsFragment.loadNotes().get(1).getActive());
        assertTrue(SettingsFragment.loadNotes().get(0).getActive());

        // 3 is refused with the upgrade dialog.
        assertFalse(enter(f, key, "3"));
        confirm("Showing more notifications requires the Pro upgrade.");
        assertPurchaseAskedStillUnpaid();
    }

    @Test
    public void permanentNotificationToggles() {
        SettingsFragment f = openSettings();
        SwitchPreferenceCompat perm = f.findPreference(f.getString(R.string.settings_key_perm_notification));
        // Each click flips the switch: the first removes the notification with id 100, and the
        // second posts it again.
        perm.performClick();
        assertNull(notifications().getNotification(100));
        perm.performClick();
        assertNotNull(notifications().getNotification(100));
    }
}
