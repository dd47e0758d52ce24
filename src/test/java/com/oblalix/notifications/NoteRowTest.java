/*
 * Checks the actions on one note's row in the main list. The note is posted, then its notification
 * is cancelled and the note deactivated, so the row offers restore. The test then checks that
 * share opens a chooser with the text, that restore reposts the notification and reactivates the
 * note, and that the popup's first item copies the text and its second deletes the note and its
 * notification. The helpers lay the list out to reach a row, and dig the popup's ListView out of
 * the latest PopupWindow.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.notifications.ui.ActivityMain;
import com.oblalix.notifications.ui.SettingsFragment;
import com.oblalix.notifications.utils.ClipboardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.notes.SavedNote;

@RunWith(RobolectricTestRunner.class)
public class NoteRowTest {

    private static View row(ActivityMain activity, int position) {
        RecyclerView list = activity.findViewById(R.id.main_list);
        // Measure and layout make the list bind holders, so the requested position is found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void popupItem(View row, int index) {
        row.findViewById(R.id.item_main_popup).performClick();
        ShadowLooper.idleMainLooper();
        // The popup menu's list is nested somewhere inside the window's content view, so it is
        // searched for. Items are clicked by index, with queued work run before and after.
        ListView menu = findList((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, index, menu.getAdapter().getItemId(index));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when there is none.
     */
    private static ListView findList(ViewGroup group) {
        if (group instanceof ListView) return (ListView) group;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                ListView found = findList((ViewGroup) group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void rowActionsShareRestoreCopyAndDelete() {
        ClipboardUtils.showTextNotification(-1, "dismissed", false);
        int id = SettingsFragment.loadNotes().get(0).getId();
        // Cancelling the notification and deactivating the note together set up the state restore
        // works on.
        app().getSystemService(android.app.NotificationManager.class).cancel(id);
        SavedNote.deactivate(id);

        ActivityMain activity = startMain();
        // Position 1, because the promo row is at position 0.
        View row = row(activity, 1);
        assertTrue(row.findViewById(R.id.item_main_restore).isEnabled());

        row.findViewById(R.id.item_main_share).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and the note's text is carried in EXTRA_TEXT.
        assertEquals("dismissed", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.item_main_restore).performClick();
        assertNotNull(notifications().getNotification(id));
        // Restoring reposts the notification under the same id and marks the note active.
        assertTrue(SettingsFragment.loadNotes().get(0).getActive());

        // Popup item 0 copies the text to the clipboard.
        popupItem(row, 0);
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("dismissed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Popup item 1 deletes the note, cancels its notification and brings back the empty
        // message.
        popupItem(row, 1);
        assertTrue(SettingsFragment.loadNotes().isEmpty());
        assertNull(notifications().getNotification(id));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_empty).getVisibility());
    }
}
