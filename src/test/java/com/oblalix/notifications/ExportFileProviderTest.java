/*
 * Checks ExportFileProvider through the app's ContentResolver. Files under App.getExportDir map to
 * content uris under the shared segment. Their type comes from the extension, with octet-stream as
 * the fallback. A query returns the name and size, and the content can be read but not inserted,
 * updated or deleted. The other test checks that files outside the export directory, the directory
 * itself, missing files, paths climbing out with .. and unknown roots are all refused with an
 * exception.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.oblalix.notifications.app.App;
import com.oblalix.notifications.utils.ExportFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ExportFileProviderTest {

    private static final String BASE = "content://com.oblalix.notifications.copy_provider/";

    /**
     * Creates the parent directories and writes three bytes, which is the size the query is
     * expected to report.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void servesExportedFileReadOnly() throws Exception {
        ContentResolver resolver = app().getContentResolver();
        Uri uri = ExportFileProvider.getExportUri(write(new File(App.getExportDir(), "1/pic.png")));
        // The part of the path below the export directory is kept under the shared segment.
        assertEquals(BASE + "shared/1/pic.png", uri.toString());
        assertEquals("image/png", resolver.getType(uri));
        Uri other = ExportFileProvider.getExportUri(write(new File(App.getExportDir(), "2/data.qqq")));
        // An unknown extension falls back to application/octet-stream.
        assertEquals("application/octet-stream", resolver.getType(other));

        // Column 0 holds the display name and column 1 the size in bytes.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("pic.png", c.getString(0));
            assertEquals(3, c.getLong(1));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals(1, in.read());
            assertEquals(2, in.read());
        }
        // The provider is read-only, so every write call throws.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(uri, new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
    }

    @Test
    public void refusesPathsOutsideExportDir() throws Exception {
        File files = app().getFilesDir();
        write(new File(files, "secret.txt"));
        // Sits beside the export directory in a folder whose name starts with shared, so matching
        // on a bare path prefix would wrongly accept it.
        write(new File(files, "shared2/x.txt"));
        App.getExportDir().mkdirs();
        for (File bad : new File[]{new File(files, "secret.txt"), new File(files, "shared2/x.txt"),
                App.getExportDir(), new File(App.getExportDir(), "missing.txt")}) {
            assertThrows(IllegalArgumentException.class, () -> ExportFileProvider.getExportUri(bad));
        }

        ContentResolver resolver = app().getContentResolver();
        // Going up with .. out of the shared segment is rejected with SecurityException when the
        // uri is queried.
        for (String path : new String[]{"shared/../secret.txt", "shared/../shared2/x.txt"}) {
            assertThrows(SecurityException.class, () -> resolver.query(Uri.parse(BASE + path), null, null, null, null));
        }
        // A root segment other than shared is rejected.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(Uri.parse(BASE + "files/secret.txt")));
    }
}
