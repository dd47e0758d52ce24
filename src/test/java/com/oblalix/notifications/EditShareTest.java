/*
 * Drives ActivityEdit and ActivityShareReceive through Robolectric and checks what they save.
 * Creating a note saves and posts it only when OK is pressed. Editing from a paid notification's
 * Edit action shows the old text and replaces the note under the same id. Sharing saves text or an
 * image only when the intent carries a type. After each step, the saved list from
 * SettingsFragment.loadNotes and the posted notifications are inspected.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oblalix.notifications.ui.ActivityEdit;
import com.oblalix.notifications.ui.ActivityShareReceive;
import com.oblalix.notifications.ui.SettingsFragment;
import com.oblalix.notifications.utils.ClipboardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.notes.SavedNote;

@RunWith(RobolectricTestRunner.class)
public class EditShareTest {

    /**
     * setup takes the activity through its whole start, and the dialog it shows is taken as the
     * latest one opened.
     */
    private static AlertDialog open(Intent intent) {
        Robolectric.buildActivity(ActivityEdit.class, intent).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the edit field, presses the given dialog button, then lets queued main-looper
     * work finish so the saved notes can be read.
     */
    private static void submit(AlertDialog dialog, int button, String text) {
        ((TextView) dialog.findViewById(R.id.edit_edit)).setText(text);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void share(Intent intent) {
        // Forces ACTION_SEND, so callers only set the type and extras.
        Robolectric.buildActivity(ActivityShareReceive.class, intent.setAction(Intent.ACTION_SEND)).setup();
    }

    @Test
    public void createPostsNoteAndCancelPostsNothing() {
        Intent create = new Intent(app(), ActivityEdit.class).setAction("com.oblalix.notification.CREATE");
        // The negative button must save nothing, even with text typed.
        submit(open(create), DialogInterface.BUTTON_NEGATIVE, "dropped");
        assertTrue(SettingsFragment.loadNotes().isEmpty());

        submit(open(create), DialogInterface.BUTTON_POSITIVE, "typed");
        SavedNote note = SettingsFragment.loadNotes().get(0);
        assertEquals("typed", note.getText());
        assertNotNull(notifications().getNotification(note.getId()));
    }

    @Test
    public void editFromNotificationReplacesNoteUnderSameId() throws Exception {
        Intent edit;
        try {
            // Paid state is needed only while posting, so the notification carries Edit as its
            // third action. The finally block restores unpaid state even if an assertion fails.
            setPaid(true);
            ClipboardUtils.showTextNotification(-1, "old", false);
            Notification n = notifications().getNotification(SettingsFragment.loadNotes().get(0).getId());
            assertEquals("Edit", n.actions[2].title.toString());
            // Pulls the intent wrapped in the action's PendingIntent, so the test opens exactly
            // what tapping Edit would open.
            edit = shadowOf(n.actions[2].actionIntent).getSavedIntent();
        } finally {
            setPaid(false);
        }
        int id = SettingsFragment.loadNotes().get(0).getId();
        AlertDialog dialog = open(edit);
        // The dialog shows the note's current text in its original field.
        assertEquals("old", ((TextView) dialog.findViewById(R.id.edit_original)).getText().toString());
        submit(dialog, DialogInterface.BUTTON_POSITIVE, "new");

        List<SavedNote> notes = SettingsFragment.loadNotes();
        assertEquals(1, notes.size());
        assertEquals("new", notes.get(0).getText());
        // The id stays the same, so the note and its notification are replaced, not duplicated.
        assertEquals(id, notes.get(0).getId());
        assertNotNull(notifications().getNotification(id));
    }

    @Test
    public void shareTextOrImagePostsNoteAndUntypedDoesNothing() throws Exception {
        // An intent with no type must add no note.
        share(new Intent());
        assertTrue(SettingsFragment.loadNotes().isEmpty());

        share(new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared"));
        SavedNote text = SettingsFragment.loadNotes().get(0);
        assertEquals("shared", text.getText());
        assertNotNull(notifications().getNotification(text.getId()));

        File file = new File(app().getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Two arbitrary bytes are enough for the image share to produce a note.
            out.write(new byte[]{1, 2});
        }
        share(new Intent().setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        SavedNote image = SettingsFragment.loadNotes().stream().filter(n -> !n.hasText()).findFirst().get();
        // The stored uri points at the provider's shared path, not at the file uri that was
        // shared, and it keeps the original file name.
        assertEquals("content://com.oblalix.notifications.copy_provider/shared/1/in.png", image.getUri().toString());
        assertEquals(Notification.BigPictureStyle.class.getName(),
                notifications().getNotification(image.getId()).extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
