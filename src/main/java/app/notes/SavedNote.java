/*
 * Models one saved note tied to a notification id: either text, or a content URI with a MIME type.
 * The class also manages all notes, stored as JSON strings in a string set under "_notes" in
 * default SharedPreferences. Each writer copies that set, parses the entries to match ids, and
 * writes the result back with apply. saveNote replaces any note with the same id, then trims the
 * rest to the newest ones the max-saved setting allows. Instance methods turn a note into
 * clipboard data, share or save intents, a thumbnail or a reposted notification. isStillActive
 * checks the live notifications for the note's id.
 */
package app.notes;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;
import com.oblalix.notifications.R;
import com.oblalix.notifications.app.App;
import com.oblalix.notifications.ui.ActivitySaveFile;
import com.oblalix.notifications.utils.ClipboardUtils;
import com.oblalix.notifications.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SavedNote extends NoteItem {

    /**
     * The constructors set either text or uri, never both; hasText tells the two kinds apart.
     */
    @SerializedName("text") private String text;
    @SerializedName("time") private long time;
    @SerializedName("uri") private String uri;
    @SerializedName("id") private int id;
    @SerializedName("type") private String type;
    /**
     * Set true on creation and false by deactivate; readers get it through getActive.
     */
    @SerializedName("active") private boolean active;

    /**
     * The creation time drives the newest-first order used when trimming.
     */
    private SavedNote(int notificationId, String text) {

        this.text = text;
        this.time = System.currentTimeMillis();
        this.uri = null;
        this.id = notificationId;
        this.active = true;
    }

    private SavedNote(int notificationId, Uri uri, String type) {

        this.text = null;
        this.time = System.currentTimeMillis();
        this.uri = uri.toString();
        this.id = notificationId;
        this.type = type;
        this.active = true;
    }

    /**
     * Marks every stored note with this id inactive and rewrites the set. If an edited entry
     * becomes identical to another string, the HashSet merges them.
     */
    public static void deactivate(int notificationId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // The set returned by getStringSet must not be modified, so edits go to a copy.
        Set<String> jsons = preferences.getStringSet("_notes", new HashSet<String>());
        List<String> list = new ArrayList<>(jsons);

        for (int i = 0; i < list.size(); i++) {
            SavedNote note = JsonUtils.fromJson(list.get(i), SavedNote.class);
            if (note.id == notificationId) {
                note.active = false;
                list.set(i, JsonUtils.toJson(note));
            }
        }

        preferences.edit().putStringSet("_notes", new HashSet<>(list)).apply();
    }

    public static void removeNote(int notificationId) {

        // Remove the notification from the status bar
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is cancelled first; then every stored entry with this id is removed.
        manager.cancel(notificationId);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        Set<String> jsons = new HashSet<>(preferences.getStringSet("_notes", new HashSet<String>()));

        Iterator<String> iterator = jsons.iterator();
        while (iterator.hasNext()) {
            SavedNote note = JsonUtils.fromJson(iterator.next(), SavedNote.class);
            if (note.id == notificationId) {
                iterator.remove();
            }
        }

        preferences.edit().putStringSet("_notes", jsons).apply();
    }

    public static void addUriNote(int id, Uri uri, String type) {
        saveNote(new SavedNote(id, uri, type));
    }

    public static void addTextNote(int id, String text) {
        saveNote(new SavedNote(id, text));
    }

    private static void saveNote(SavedNote note) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        Set<String> jsons = new HashSet<>(preferences.getStringSet("_notes", new HashSet<String>()));

        // Drops any stored note with the same id, so the new one replaces it instead of adding a
        // duplicate.
        Iterator<String> iterator = jsons.iterator();
        while (iterator.hasNext()) {
            SavedNote item = JsonUtils.fromJson(iterator.next(), SavedNote.class);
            if (item.id == note.id) {
                iterator.remove();
            }
        }

        ArrayList<SavedNote> notes = new ArrayList<>();

        for (String json : jsons) {
            notes.add(JsonUtils.fromJson(json, SavedNote.class));
        }

        // Newest first: comparing o2 to o1 reverses the natural order of the boxed times.
        Collections.sort(notes, new Comparator<SavedNote>() {
            @Override
            public int compare(SavedNote o1, SavedNote o2) {
                return o2.getTime().compareTo(o1.getTime());
            }
        });

        // Keep some of the old ones around
        Set<String> newSet = new HashSet<>();

        // The setting is stored as a string, default "10"; a non-numeric value makes parseInt
        // throw. The loop keeps max - 1 older notes plus the new one. Example: max 10 with 12
        // older notes keeps the newest 9, making 10 in all. When max is 1 or less, only the new
        // note is kept.
        int max = Integer.parseInt(preferences.getString(App.getStringById(R.string.settings_key_max_saved), "10"));
        for (int i = 0; i < notes.size() && i < max - 1; i++) {
            newSet.add(JsonUtils.toJson(notes.get(i)));
        }

        // Add the newest one
        newSet.add(JsonUtils.toJson(note));

        // Save them to the preferences

        preferences.edit().putStringSet("_notes", newSet).apply();
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getLayout() {
        // Text notes and URI notes use different layouts, and so different view types.
        return hasText() ? R.layout.item_main_text : R.layout.item_main_image;
    }

    /**
     * For a URI, ClipData.newUri asks the ContentResolver for the MIME type; "URI" is only the
     * clip label.
     */
    public ClipData toClipData() {

        if (hasText()) {
            return ClipData.newPlainText(App.getInstance().getString(R.string.app_name), text);
        } else {

            ContentResolver cr = App.getInstance().getContentResolver();
            return ClipData.newUri(cr, "URI", getUri());
        }
    }

    /**
     * Any exception becomes null, which the adapter shows as a failed image.
     */
    public Bitmap loadThumbnail() {

        try {
            return ClipboardUtils.loadBitmap(Uri.parse(uri));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null below KitKat or when type is empty. Otherwise it nests an
     * ACTION_CREATE_DOCUMENT request in an explicit intent for ActivitySaveFile, along with the
     * source URI. That request suggests the URI's last path segment as the title.
     */
    public Intent createSaveIntent() {

        Intent saveIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                !TextUtils.isEmpty(type)) {

            Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);

            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(type);

            Uri inputUri = Uri.parse(uri);

            i.putExtra(Intent.EXTRA_TITLE, inputUri.getLastPathSegment());

            saveIntent = new Intent(App.getInstance(), ActivitySaveFile.class);
            saveIntent.setAction("com.oblalix.notifications.SAVE");
            saveIntent.putExtra("_save_intent", i);
            saveIntent.putExtra("_save_uri", inputUri);
            saveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return saveIntent;
    }

    /**
     * Text goes out as text/plain in EXTRA_TEXT; a URI note goes out as EXTRA_STREAM with its
     * stored type.
     */
    public Intent createShareIntent() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (hasText()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, getUri());
            shareIntent.setType(type);
        }

        return shareIntent;
    }

    public String getText() {
        return text;
    }

    /**
     * Boxed so the sort comparator can call compareTo.
     */
    public Long getTime() {
        return time;
    }

    public Uri getUri() {
        return Uri.parse(uri);
    }

    /**
     * getActiveNotifications lists only this app's posted notifications and exists from API 23.
     * Below API 23 this returns false.
     */
    public boolean isStillActive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = manager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == id) return true;
            }
        }
        return false;
    }

    /**
     * The stored flag, separate from the live check in isStillActive.
     */
    public boolean getActive() {
        return active;
    }

    /**
     * An empty string counts as no text, so such a note is handled as a URI note.
     */
    public boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Reposts the note's notification through ClipboardUtils with the given flag; the adapter's
     * restore passes false.
     */
    public void updateActive(boolean active) {

        if (hasText()) {
            ClipboardUtils.showTextNotification(id, text, active);
        } else {
            ClipboardUtils.showImageNotification(id, type, getUri(), active);
        }
    }

    @Override
    public String toString() {
        // Shows text first, then the URI, then a fixed fallback when both are empty.
        if (!TextUtils.isEmpty(text)) {
            return text;
        } else if (!TextUtils.isEmpty(uri)) {
            return uri;
        } else {
            return "Nothing in entry";
        }
    }
}
