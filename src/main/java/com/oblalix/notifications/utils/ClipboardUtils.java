/*
 * Turns clipboard text or images into notifications with share, copy, save and edit actions,
 * records each shown one as a SavedNote, and caps how many notes stay active. pasteFromClipboard
 * reads the first clip item and sends text to showTextNotification and images to
 * showImageNotification. Both build a NotificationCompat builder and hand it to showNotification,
 * which allocates an id when given a negative one, attaches the actions and posts the
 * notification. Images from other providers are first copied into the export directory by
 * saveUriToFile and re-addressed through ExportFileProvider. After each post, trimNotifications
 * deactivates and cancels the notes beyond the configured maximum.
 */
package com.oblalix.notifications.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.oblalix.notifications.R;
import com.oblalix.notifications.app.App;
import com.oblalix.notifications.app.ForegroundNotification;
import com.oblalix.notifications.ui.ActivityEdit;
import com.oblalix.notifications.ui.ActivitySaveFile;
import com.oblalix.notifications.ui.BroadcastReceiverNotificationActions;
import com.oblalix.notifications.ui.SettingsFragment;

import lib.support.logging.Logger;
import app.notes.SavedNote;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ClipboardUtils {
    public static boolean clipboardHasContent() {
        ClipboardManager clip = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipDescription desc = clip.getPrimaryClipDescription();
        ClipData data = clip.getPrimaryClip();
        ClipData.Item item = null;

        if (data != null) {
            item = data.getItemAt(0);
        }

        if (desc != null && item != null) {
            // Text is tested first, so a clip whose description lists both text and image types is
            // judged as text.
            if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return item.getText() != null;
            } else if (desc.hasMimeType("image/*")) {
                return item.getUri() != null;
            }
        }

        return false;
    }

    /**
     * From Android M, where active notifications can be listed, each one except id 100 is
     * cancelled. Older versions cannot list them, so everything is cancelled and the foreground
     * notification is posted again.
     */
    private static void clearNotifications() {
        NotificationManager nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (StatusBarNotification n : nm.getActiveNotifications()) {
                if (n.getId() != 100) {
                    nm.cancel(n.getId());
                }
            }
        } else {
            nm.cancelAll();
            ForegroundNotification.show();
        }
    }

    /**
     * Walks the saved notes in the order loadNotes returns them and counts only the active ones.
     * Every active note after the first maxNum is deactivated and its notification cancelled. For
     * example, with maxNum 3 and five active notes, the fourth and fifth are trimmed.
     */
    public static void trimNotifications() {
        ArrayList<SavedNote> notes = SettingsFragment.loadNotes();
        int maxNum = SettingsFragment.getMaxNotifications();

        int activeCount = 0;
        List<Integer> toTrim = new ArrayList<>();
        for (SavedNote note : notes) {
            if (!note.getActive()) {
                continue;
            }

            activeCount++;

            if (activeCount > maxNum) {
                toTrim.add(note.getId());
            }
        }

        for (Integer id : toTrim) {
            SavedNote.deactivate(id);

            NotificationManager nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);
        }
    }

    /**
     * A negative id asks showNotification to allocate a new one. With skipLog set, no SavedNote is
     * added, but trimming still runs.
     */
    public static void showImageNotification(int id, String mimeType, Uri uri, boolean skipLog) {
        // A URI from any other authority is copied into the export directory and replaced with
        // this app's provider URI, so every action refers to a file this app serves itself. If the
        // copy fails, the URI becomes null and nothing is shown.
        if (!"com.oblalix.notifications.copy_provider".equals(uri.getAuthority())) {
            File file = saveUriToFile(uri);
            uri = file != null ? ExportFileProvider.getExportUri(file) : null;
        }

        if (uri != null) {
            Bitmap b = loadBitmap(uri);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getContext(), "_channel_receive");
            builder.setSmallIcon(R.drawable.icon_notif_image);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(b);
            // Passing null to bigLargeIcon hides the large icon while the notification is
            // expanded, so the picture does not appear twice.
            style.bigLargeIcon(null);
            builder.setStyle(style);
            builder.setLargeIcon(b);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType(mimeType);
            Intent copyIntent = new Intent(App.getContext(), BroadcastReceiverNotificationActions.class);
            copyIntent.setAction("com.oblalix.notifications.COPY_IMAGE");
            copyIntent.putExtra(Intent.EXTRA_STREAM, uri);

            Intent saveIntent = null;
            // The save action needs ACTION_CREATE_DOCUMENT, which exists from KitKat. Below that,
            // saveIntent stays null and no save button is added; the URI's last segment is offered
            // as the suggested file name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
                saveIntent.setType(mimeType);
                saveIntent.putExtra(Intent.EXTRA_TITLE, uri.getLastPathSegment());
            }

            int resultId = showNotification(builder, id, shareIntent, copyIntent, saveIntent, uri, null);
            if (!skipLog) {
                SavedNote.addUriNote(resultId, uri, mimeType);
            }
            trimNotifications();
        }
    }

    /**
     * Returns the id actually used, which callers store with their SavedNote. Each action's
     * PendingIntent is built from a request code derived from the id, and FLAG_CANCEL_CURRENT
     * replaces any earlier PendingIntent with the same code so that the new extras are delivered.
     */
    private static int showNotification(NotificationCompat.Builder builder, int id, Intent shareIntent, Intent copyIntent, Intent saveIntent, Uri saveUri, Bundle editData) {
        createNotificationChannel();

        // New ids step by 10 from a stored counter whose default is 990, so the first allocated id
        // is 1000 and the next is 1010. The step of 10 keeps the request codes id+1 to id+4 of one
        // notification clear of the next id. The new value is saved before posting.
        if (id < 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            id = prefs.getInt(App.getContext().getString(R.string.settings_key_next_index), 990) + 10;
            prefs.edit().putInt(App.getContext().getString(R.string.settings_key_next_index), id).apply();
        }

        NotificationManager nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (shareIntent != null) {
            // Share is routed through a broadcast that carries the real send intent under
            // _share_intent, instead of starting it directly.
            Intent shareBroadcastIntent = new Intent(App.getContext(), BroadcastReceiverNotificationActions.class);
            shareBroadcastIntent.setAction("com.oblalix.notifications.SHARE");
            shareBroadcastIntent.putExtra("_share_intent", shareIntent);
            PendingIntent shareAction = PendingIntent.getBroadcast(App.getContext(), id + 1, shareBroadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.icon_action_share, App.getContext().getString(R.string.general_share_1), shareAction).build());
        }

        if (copyIntent != null) {
            PendingIntent copyAction = PendingIntent.getBroadcast(App.getContext(), id + 2, copyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.icon_action_copy, App.getContext().getString(R.string.general_copy_1), copyAction).build());
        }

        // Save and edit are offered only when App.isAdsRemoved().
        if (saveIntent != null && App.isAdsRemoved()) {
            Intent saveActivityIntent = new Intent(App.getContext(), ActivitySaveFile.class);
            saveActivityIntent.setAction("com.oblalix.notifications.SAVE");
            saveActivityIntent.putExtra("_save_intent", saveIntent);
            saveActivityIntent.putExtra("_save_uri", saveUri);
            //noinspection WrongConstant
            saveActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent saveAction = PendingIntent.getActivity(App.getContext(), id + 2,
                    saveActivityIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.icon_action_save, App.getContext().getString(R.string.general_save_1), saveAction).build());
        }

        if (editData != null && App.isAdsRemoved()) {
            // The notification id is stored in the edit bundle, so the edit screen receives which
            // notification the text came from.
            editData.putInt("_edit_data_id", id);
            Intent editActivityIntent = new Intent(App.getContext(), ActivityEdit.class);
            editActivityIntent.setAction("com.oblalix.notifications.EDIT");
            editActivityIntent.putExtra("_edit_data", editData);
            PendingIntent editAction = PendingIntent.getActivity(App.getContext(), id + 3, editActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.icon_action_edit, App.getContext().getString(R.string.notification_action_edit_1), editAction).build());
        }

        // The delete intent fires when the notification is dismissed and passes its id to the
        // receiver under _cancel_id.
        Intent cancelIntent = new Intent(App.getContext(), BroadcastReceiverNotificationActions.class);
        cancelIntent.setAction("com.oblalix.notifications.CANCEL");
        cancelIntent.putExtra("_cancel_id", id);
        PendingIntent cancelAction = PendingIntent.getBroadcast(App.getContext(), id + 4, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setDeleteIntent(cancelAction);

        builder.setColor(ContextCompat.getColor(App.getContext(), R.color.colorAccent));
        nm.notify(id, builder.build());

        UiUtils.showToast(App.getContext().getString(R.string.toast_notification_created));

        return id;
    }

    /**
     * Notification channels exist from Android O. Creating the channel on every post is harmless
     * because creating an existing channel id again does not make a duplicate.
     */
    private static void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = App.getContext().getString(R.string.notification_channel_receive_name_1);
            android.app.NotificationChannel channel = new android.app.NotificationChannel("_channel_receive", name, NotificationManager.IMPORTANCE_DEFAULT);
            App.getContext().getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * The text is shown through a custom layout inside the decorated style. No save intent is
     * passed, so text notifications get share, copy and, when allowed, edit.
     */
    public static void showTextNotification(int id, String text, boolean skipLog) {
        RemoteViews view = new RemoteViews(App.getContext().getPackageName(), R.layout.notification_text);
        view.setTextViewText(R.id.notif_text_main, text);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getContext(), "_channel_receive");
        builder.setSmallIcon(R.drawable.icon_notif_text);
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setCustomContentView(view);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        Intent copyIntent = new Intent(App.getContext(), BroadcastReceiverNotificationActions.class);
        copyIntent.setAction("com.oblalix.notifications.COPY");
        copyIntent.putExtra(Intent.EXTRA_TEXT, text);

        Bundle editData = new Bundle();
        editData.putString(Intent.EXTRA_TEXT, text);

        int resultId = showNotification(builder, id, shareIntent, copyIntent, null, null, editData);
        if (!skipLog) {
            SavedNote.addTextNote(resultId, text);
        }
        trimNotifications();
    }

    /**
     * Rounds the magnification down to a power of two for inSampleSize. For example, 3.7 floors to
     * 3 and becomes 2; a value below 1 gives 0, which is replaced by 1.
     */
    private static int calculateSampleSize(double magnification) {
        int result = Integer.highestOneBit((int) Math.floor(magnification));
        return result == 0 ? 1 : result;
    }

    /**
     * Decodes in two passes over two separate streams, because the first stream is used up by the
     * bounds pass. That pass reads only the size; the real decode then subsamples. Returns null
     * when the URI cannot be opened, is not an image, or access is denied.
     */
    public static Bitmap loadBitmap(Uri uri) {
        try {
            double magnification;
            try {
                InputStream stream = App.getContext().getContentResolver().openInputStream(uri);
                if (stream == null) {
                    return null;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                opts.inDither = true;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                BitmapFactory.decodeStream(stream, null, opts);
                stream.close();

                // A dimension of -1 means BitmapFactory could not read the data as an image.
                if (opts.outWidth == -1 || opts.outHeight == -1) {
                    return null;
                }

                double max = Math.max(opts.outHeight, opts.outWidth);
                // A 2000x1200 image gives magnification 4 and sample size 4, decoding to roughly
                // 500x300. A 1300-pixel side gives 2.6, sample size 2 and about 650 pixels. A
                // longer side above 500 therefore ends up between roughly 500 and 1000.
                magnification = max > 500 ? max / 500 : 1;
            } catch (IOException e) {
                return null;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = calculateSampleSize(magnification);
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream stream  = App.getContext().getContentResolver().openInputStream(uri);
            if (stream == null) {
                return null;
            }

            Bitmap result = BitmapFactory.decodeStream(stream, null, opts);
            stream.close();
            return result;
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            Logger.errorWithArgs(Logger.DEFAULT_TAG, "Error processing uri: %s, ", e, uri.toString());
            return null;
        }
    }

    /**
     * Only the first clip item is used, and the clip description decides the branch. Passing -1
     * makes every paste a new notification, and the result is logged as a SavedNote.
     */
    public static void pasteFromClipboard() {
        ClipboardManager clip = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipDescription desc = clip.getPrimaryClipDescription();
        ClipData data = clip.getPrimaryClip();
        ClipData.Item item = null;

        if (data != null) {
            item = data.getItemAt(0);
        }

        if (desc == null || item == null) {
            UiUtils.showToast(R.string.toast_paste_nothing);
            return;
        }

        if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            CharSequence text = item.getText();
            if (text != null) {
                showTextNotification(-1, text.toString(), false);
            } else {
                UiUtils.showToast(R.string.toast_paste_error);
            }
        } else if (desc.hasMimeType("image/*")) {
            Uri uri = item.getUri();
            if (uri != null) {
                // Any exception from the type lookup or from showing the image becomes an error
                // toast instead of propagating.
                try {
                    String mimeType = App.getContext().getContentResolver().getType(uri);
                    showImageNotification(-1, mimeType, uri, false);
                } catch (Exception e) {
                    UiUtils.showErrorToast(R.string.toast_paste_error);
                }
            } else {
                UiUtils.showErrorToast(R.string.toast_paste_error);
            }
        } else {
            UiUtils.showToast(R.string.toast_paste_error);
        }
    }

    public static void dismissAll() {
        clearNotifications();

        for (SavedNote note : SettingsFragment.loadNotes()) {
            if (note.getActive()) {
                note.updateActive(true);
            }
        }
    }

    /**
     * Copies the URI's content into a new file under the export directory and returns it. Returns
     * null when the content cannot be opened or any read or write fails.
     */
    private static File saveUriToFile(Uri uri) {
        try {
            InputStream stream = App.getContext().getContentResolver().openInputStream(uri);
            if (stream != null) {
                File root = App.getExportDir();
                root.mkdirs();
                int index = 1;
                File directory = new File(root, String.valueOf(index));
                String name = uri.getLastPathSegment();
                if (TextUtils.isEmpty(name)) {
                    name = App.getContext().getString(R.string.notifications_unknown_file_1);
                }
                // getLastPathSegment returns a decoded segment, so an encoded slash such as
                // a%2Fb.png yields a/b.png. Parsing that again keeps only b.png, so the name
                // cannot add folders.
                if (name.contains("/")) {
                    name = Uri.parse(uri.getLastPathSegment()).getLastPathSegment();
                }
                if (TextUtils.isEmpty(name)) {
                    name = App.getContext().getString(R.string.notifications_unknown_file_1);
                }
                File file = new File(directory, name);
                // each copy goes in its own numbered folder so the file name is kept
                while (file.exists()) {
                    index++;
                    directory = new File(root, String.valueOf(index));
                    file = new File(directory, name);
                }
                // Only the chosen folder is created. With pic.png already in folders 1 and 2, the
                // copy goes to 3/pic.png.
                directory.mkdirs();

                OutputStream output = new FileOutputStream(file);
                // The content is streamed in 4096-byte chunks, so the whole file is never held in
                // memory.
                byte data[] = new byte[4096];
                int count;
                while ((count = stream.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                stream.close();

                return file;
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
