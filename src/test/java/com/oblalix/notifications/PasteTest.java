/*
 * Checks the paste path: a clip is put on the clipboard, ActivityPaste is started with the PASTE
 * action, and the test inspects the saved note, its notification and the toast. Text clips give a
 * custom-view notification. Image clips are copied under the export dir and shown as a big
 * picture. Empty or unusable clips only toast and save nothing. A last test feeds loadBitmap good,
 * absent, non-image and path-escaping URIs.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.oblalix.notifications.app.App;
import com.oblalix.notifications.ui.ActivityPaste;
import com.oblalix.notifications.ui.SettingsFragment;
import com.oblalix.notifications.utils.ClipboardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.notes.SavedNote;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasteTest {

    private static ClipboardManager clipboard() {
        return app().getSystemService(ClipboardManager.class);
    }

    /**
     * setup() takes the activity through create, start and resume, and idling the main looper lets
     * posted work such as the toast and notification finish before the test asserts.
     */
    private static void paste() {
        Intent intent = new Intent(app(), ActivityPaste.class).setAction("com.oblalix.notifications.PASTE");
        Robolectric.buildActivity(ActivityPaste.class, intent).setup();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes either a real 4x4 PNG, decodable under the native graphics mode, or plain text bytes,
     * so a .png name can also hold undecodable data.
     */
    private static File file(String name, boolean image) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (image) Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write("not an image".getBytes());
        }
        return file;
    }

    @Test
    public void pasteTextPostsTextNotification() {
        clipboard().setPrimaryClip(ClipData.newPlainText("l", "hello"));
        assertTrue(ClipboardUtils.clipboardHasContent());
        paste();

        SavedNote note = SettingsFragment.loadNotes().get(0);
        assertEquals("hello", note.getText());
        Notification n = notifications().getNotification(note.getId());
        assertNotNull(n.contentView);
        assertEquals(Notification.DecoratedCustomViewStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(app().getString(R.string.toast_notification_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pasteImageCopiesItToExportDir() throws Exception {
        Uri source = Uri.fromFile(file("pic.png", true));
        // An image MIME type with a file URI item, unlike the image clip holding text in the
        // unusable case below.
        clipboard().setPrimaryClip(new ClipData("l", new String[]{"image/png"}, new ClipData.Item(source)));
        assertTrue(ClipboardUtils.clipboardHasContent());
        paste();

        // The copy lands in a folder named 1 under the export dir, and the note's URI points at
        // the same relative path through the copy_provider authority.
        assertTrue(new File(App.getExportDir(), "1/pic.png").isFile());
        SavedNote note = SettingsFragment.loadNotes().get(0);
        assertEquals("content://com.oblalix.notifications.copy_provider/shared/1/pic.png", note.getUri().toString());
        Notification n = notifications().getNotification(note.getId());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void emptyOrUnusableClipboardToasts() {
        // No clip has been set yet in this test, so the paste toasts the nothing message rather
        // than the error one.
        assertFalse(ClipboardUtils.clipboardHasContent());
        paste();
        assertEquals(app().getString(R.string.toast_paste_nothing), ShadowToast.getTextOfLatestToast());

        // HTML text, and an image MIME type whose item holds text instead of a URI;
        // clipboardHasContent rejects both and paste toasts the error.
        ClipData[] unusable = {ClipData.newHtmlText("l", "t", "<b>t</b>"),
                new ClipData("l", new String[]{"image/png"}, new ClipData.Item("t"))};
        for (ClipData clip : unusable) {
            clipboard().setPrimaryClip(clip);
            assertFalse(ClipboardUtils.clipboardHasContent());
            // Reset so the assertion sees this iteration's toast, not one left by the previous
            // paste.
            ShadowToast.reset();
            paste();
            assertEquals(app().getString(R.string.toast_paste_error), ShadowToast.getTextOfLatestToast());
        }
        // None of the three pastes may have saved a note.
        assertTrue(SettingsFragment.loadNotes().isEmpty());
    }

    @Test
    public void loadBitmapReturnsNullForMissingOrUndecodableData() throws Exception {
        assertNotNull(ClipboardUtils.loadBitmap(Uri.fromFile(file("ok.png", true))));
        assertNull(ClipboardUtils.loadBitmap(Uri.fromFile(new File(app().getCacheDir(), "missing.png"))));
        assertNull(ClipboardUtils.loadBitmap(Uri.fromFile(file("text.png", false))));
        // A URI that climbs out of the shared folder with .. must give null, just as a missing
        // file does.
        assertNull(ClipboardUtils.loadBitmap(Uri.parse("content://com.oblalix.notifications.copy_provider/shared/../x.png")));
    }
}
