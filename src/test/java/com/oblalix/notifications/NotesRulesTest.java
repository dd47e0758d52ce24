/*
 * Checks the limits on notes. Posting past the notification limit deactivates and cancels the
 * oldest notifications first, while every note stays saved. Setting the limit to zero and calling
 * trimNotifications clears the rest. Storage keeps only the newest notes up to its limit, and
 * adding a note with an existing id replaces that note and moves it to the front. Deactivate and
 * remove act on one id only. Malformed JSON parses to null.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;

import com.oblalix.notifications.ui.SettingsFragment;
import com.oblalix.notifications.utils.ClipboardUtils;
import com.oblalix.notifications.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.notes.SavedNote;

@RunWith(RobolectricTestRunner.class)
public class NotesRulesTest {

    private static int post(String text) {
        // Moving the clock forward one second gives each note a later time, so index 0 of the list
        // is always the note just posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ClipboardUtils.showTextNotification(-1, text, false);
        // Notes are listed newest first, so this is the id just posted.
        return SettingsFragment.loadNotes().get(0).getId();
    }

    private static SavedNote find(int id) {
        for (SavedNote note : SettingsFragment.loadNotes()) {
            if (note.getId() == id) return note;
        }
        // Returns null when no saved note has the id.
        return null;
    }

    @Test
    public void notificationsPastTheLimitAreDeactivatedOldestFirst() {
        int first = post("one");
        int second = post("two");
        int third = post("three");

        // With three notes posted, only the two newest keep a notification. The oldest is
        // cancelled and marked inactive.
        assertNull(notifications().getNotification(first));
        assertFalse(find(first).getActive());
        assertNotNull(notifications().getNotification(second));
        assertNotNull(notifications().getNotification(third));
        // Deactivating does not delete, so all three notes stay saved.
        assertEquals(3, SettingsFragment.loadNotes().size());

        prefs().edit().putString(app().getString(R.string.settings_key_max_notification), "0").commit();
        // A limit of zero, applied by trimNotifications, deactivates every note that still has a
        // notification.
        ClipboardUtils.trimNotifications();
        assertFalse(find(second).getActive());
        assertFalse(find(third).getActive());
        assertNull(notifications().getNotification(third));
    }

    @Test
    public void storageKeepsTheNewestUpToTheLimitAndReplacesTheSameId() {
        prefs().edit().putString(app().getString(R.string.settings_key_max_saved), "3").commit();
        for (int i = 1; i <= 4; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            SavedNote.addTextNote(1000 + i * 10, "n" + i);
        }
        // Four notes with a limit of three: n1, the oldest, is dropped.
        assertEquals("[n4, n3, n2]", SettingsFragment.loadNotes().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        SavedNote.addTextNote(1030, "replaced");
        // Reusing id 1030 replaces n3 in place of adding a note, and the newer time puts it first.
        assertEquals("[replaced, n4, n2]", SettingsFragment.loadNotes().toString());

        SavedNote.deactivate(1040);
        assertFalse(find(1040).getActive());
        assertTrue(find(1020).getActive());

        ClipboardUtils.showTextNotification(1020, "n2", true);
        // Removing the note also cancels its notification, which was reposted just before.
        SavedNote.removeNote(1020);
        assertNull(find(1020));
        assertNull(notifications().getNotification(1020));
        assertEquals(2, SettingsFragment.loadNotes().size());
    }

    @Test
    public void badJsonGivesNull() {
        // A truncated document gives null instead of an exception.
        assertNull(JsonUtils.fromJson("{\"id\": [", SavedNote.class));
    }
}
