package com.oblalix.notifications.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.oblalix.notifications.app.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ExportFileProvider extends ContentProvider {

    /**
     * These columns are returned when a query passes no projection.
     */
    private static final String[] DEFAULT_PROJECTION = new String[]{
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * Copies the first len entries; query uses this to drop the unfilled tail of its arrays.
     */
    private static String[] copyStrings(String[] input, int len) {
        String[] result = new String[len];
        System.arraycopy(input, 0, result, 0, len);
        return result;
    }

    private static Object[] copyObjects(Object[] input, int len) {
        Object[] result = new Object[len];
        System.arraycopy(input, 0, result, 0, len);
        return result;
    }

    /**
     * Throws IllegalArgumentException for a directory, a missing file, an unresolvable path, or a
     * file outside the export directory. Canonical paths are compared, so symbolic links and dot
     * segments are resolved before the containment check. For example, export/2/pic.png becomes
     * shared/2/pic.png, with each segment URI-encoded and its slashes kept.
     */
    public static Uri getExportUri(File file) {
        String filePath;
        String rootPath;
        try {
            filePath = file.getCanonicalPath();
            rootPath = App.getExportDir().getCanonicalPath();

            if (file.isDirectory()) {
                throw new IllegalArgumentException("Only files can be exported");
            }
            if (!file.exists()) {
                throw new IllegalArgumentException("File does not exist");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "Failed to resolve canonical path for %s", file));
        }

        if (!filePath.startsWith(rootPath + File.separator)) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + filePath);
        }

        // The root may or may not end in a separator; either way, the relative path starts just
        // after it.
        String encodedPath = rootPath.endsWith("/") ? filePath.substring(rootPath.length()) : filePath.substring(rootPath.length() + 1);
        encodedPath = Uri.encode("shared") + '/' + Uri.encode(encodedPath, "/");
        return new Uri.Builder().scheme("content").authority("com.oblalix.notifications.copy_provider")
                .encodedPath(encodedPath).build();
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    /**
     * Takes the first path segment as the tag, which must be shared, and resolves the rest against
     * the canonical export directory. The result is canonicalised and must still lie inside that
     * directory, so shared/../x is rejected with SecurityException.
     */
    public File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();

        if (path == null) {
            throw new IllegalArgumentException("Unable to process uri");
        }

        int splitIndex = path.indexOf('/', 1);
        String tag = Uri.decode(path.substring(1, splitIndex));
        path = Uri.decode(path.substring(splitIndex + 1));

        if (!"shared".equals(tag)) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }

        File result;

        File directory;
        try {
            directory = App.getExportDir().getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalStateException(
                    "Internal error processing uri");
        }

        result = new File(directory.getPath(), path);
        try {
            result = result.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + result
            );
        }

        if (!result.getPath().startsWith(directory.getPath() + File.separator)) {
            throw new SecurityException(
                    "Resolved path jumped beyond configured root");
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletions");
    }

    @Override
    public String getType(Uri uri) {
        File file = getFileForUri(uri);
        // The type comes from the file extension via MimeTypeMap. A name with no dot, or with an
        // unknown extension, is reported as application/octet-stream.
        int lastDot = file.getName().lastIndexOf('.');
        if (lastDot >= 0) {
            String extension = file.getName().substring(lastDot + 1);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = getFileForUri(uri);
        // The requested mode is ignored, so files are always opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = file.length();
            }
        }
        cols = copyStrings(cols, i);
        values = copyObjects(values, i);
        final MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
