/*
 * Checks that ActivitySaveFile, started with a saved note's save intent, asks a picker for a new
 * document named and typed after the note's file. It then copies the note's bytes to the URI that
 * comes back, and a cancelled picker gives the error toast.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.oblalix.notifications.ui.ActivitySaveFile;
import com.oblalix.notifications.ui.SettingsFragment;
import com.oblalix.notifications.utils.ClipboardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveFileTest {

    /**
     * Each call builds a new activity from the newest note's save intent, checks the
     * CREATE_DOCUMENT request it starts, and feeds back the given result code and data.
     */
    private static void save(int result, Intent data) {
        Intent save = SettingsFragment.loadNotes().get(0).createSaveIntent();
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(ActivitySaveFile.class, save).setup().get());
        Intent picker = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("image/png", picker.getType());
        assertEquals("p.png", picker.getStringExtra(Intent.EXTRA_TITLE));
        activity.receiveResult(picker, result, data);
    }

    @Test
    public void pickedDocumentGetsTheBytesAndCancelToastsError() throws Exception {
        File source = new File(app().getCacheDir(), "p.png");
        // Three known bytes, so the saved copy can be compared byte for byte.
        Files.write(source.toPath(), new byte[]{7, 8, 9});
        ClipboardUtils.showImageNotification(-1, "image/png", Uri.fromFile(source), false);

        File dest = new File(app().getCacheDir(), "saved.png");
        save(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dest)));
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(dest.toPath()));
        assertEquals(app().getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());

        // A cancel with no data must not throw and ends in the error toast.
        save(Activity.RESULT_CANCELED, null);
        assertEquals(app().getString(R.string.toast_save_error), ShadowToast.getTextOfLatestToast());
    }
}
