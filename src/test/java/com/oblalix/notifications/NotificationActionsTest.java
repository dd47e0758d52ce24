/*
 * Drives the actions of posted clipboard notifications through the broadcast receiver, as the
 * system would on a tap. Each test posts a note with ClipboardUtils and fetches its notification
 * by the id of the newest saved note. It then replays the saved intents of the action or delete
 * PendingIntents into a new receiver. Finally it checks the effects on the share chooser, the
 * clipboard, the saved notes and EventBus.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;

import com.oblalix.notifications.ui.BroadcastReceiverNotificationActions;
import com.oblalix.notifications.ui.SettingsFragment;
import com.oblalix.notifications.utils.ClipboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import common.library.extras.notes.NotesChanged;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {

    /**
     * Counts NotesChanged events seen while this test is registered on the default EventBus.
     */
    private int changes;

    @Subscribe
    public void onNotesChanged(NotesChanged event) {
        changes++;
    }

    /**
     * Robolectric keeps the intent a PendingIntent was built from, so passing it straight to
     * onReceive takes the place of the system delivering the broadcast.
     */
    private static void receive(PendingIntent action) {
        new BroadcastReceiverNotificationActions().onReceive(app(), shadowOf(action).getSavedIntent());
    }

    private static Notification posted() {
        // Relies on loadNotes putting the newest note at index 0, so this is the notification just
        // posted.
        return notifications().getNotification(SettingsFragment.loadNotes().get(0).getId());
    }

    @Test
    public void shareCopyAndPasteText() {
        ClipboardUtils.showTextNotification(-1, "hi", false);
        Notification n = posted();
        // Action 0 shares: the receiver must start a chooser that wraps an intent whose EXTRA_TEXT
        // is the note's text.
        receive(n.actions[0].actionIntent);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hi", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Action 1 copies the text back to the clipboard, and the PASTE broadcast that follows
        // saves it as a second note, so the count goes from 1 to 2.
        receive(n.actions[1].actionIntent);
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        new BroadcastReceiverNotificationActions().onReceive(app(), new Intent("com.oblalix.notifications.PASTE"));
        assertEquals(2, SettingsFragment.loadNotes().size());
    }

    @Test
    public void copyImageAndDismissMarksNoteInactive() throws Exception {
        File file = new File(app().getCacheDir(), "a.png");
        new FileOutputStream(file).close();
        ClipboardUtils.showImageNotification(-1, "image/png", Uri.fromFile(file), false);
        Notification n = posted();
        // For an image note, action 1 puts a clip whose item URI equals the saved note's URI.
        receive(n.actions[1].actionIntent);
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals(SettingsFragment.loadNotes().get(0).getUri(), clipboard.getPrimaryClip().getItemAt(0).getUri());

        // The test is registered only around the delete broadcast and unregistered in finally, so
        // a failure leaves no subscriber on the shared default bus.
        EventBus.getDefault().register(this);
        try {
            receive(n.deleteIntent);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertFalse(SettingsFragment.loadNotes().get(0).getActive());
        // Dismissing must send exactly one NotesChanged and leave the note saved but inactive.
        assertEquals(1, changes);
    }
}
