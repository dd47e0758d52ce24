/*
 * Checks what becoming paid changes. Before payment, each note's notification has two actions and
 * the list shows a promo row above the notes. After setPaid(true), the notifications are reposted
 * with a third action: Save for images and Edit for text. The promo row disappears, and the save
 * button on an image row opens ActivitySaveFile with the SAVE action.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.notifications.app.App;
import com.oblalix.notifications.ui.ActivityMain;
import com.oblalix.notifications.ui.ActivitySaveFile;
import com.oblalix.notifications.ui.SettingsFragment;
import com.oblalix.notifications.utils.ClipboardUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /**
     * Resets paid state after every test, so the next test starts unpaid.
     */
    @After
    public void unpaid() throws Exception {
        setPaid(false);
    }

    private static int actions(int id) {
        Notification n = notifications().getNotification(id);
        // A notification without actions has a null array, which is counted here as zero.
        return n.actions == null ? 0 : n.actions.length;
    }

    @Test
    public void payingRepostsNotesWithSaveAndEditAndReloadsTheList() throws Exception {
        File picture = new File(app().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        ClipboardUtils.showImageNotification(-1, "image/png", Uri.fromFile(picture), false);
        int image = SettingsFragment.loadNotes().get(0).getId();
        ClipboardUtils.showTextNotification(-1, "text", false);
        // Relies on each new note taking the previous note's id plus ten.
        int text = image + 10;

        assertFalse(App.isAdsRemoved());
        assertEquals(2, actions(image));
        assertEquals(2, actions(text));
        ActivityMain activity = startMain();
        RecyclerView list = activity.findViewById(R.id.main_list);
        // Three rows: the promo row and the two notes.
        assertEquals(3, list.getAdapter().getItemCount());

        setPaid(true);
        // Runs the work the payment queued on the main looper before its effects are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(3, actions(image));
        assertEquals("Save", notifications().getNotification(image).actions[2].title.toString());
        assertEquals("Edit", notifications().getNotification(text).actions[2].title.toString());
        assertEquals(2, list.getAdapter().getItemCount());

        // Measuring and laying out the list makes it bind view holders. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // With the promo row gone, position 1 is the image note, because notes are listed newest
        // first and the text note was posted later.
        View save = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_main_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivitySaveFile.class.getName(), started.getComponent().getClassName());
        assertEquals("com.oblalix.notifications.SAVE", started.getAction());
    }
}
