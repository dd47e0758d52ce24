/*
 * Handles a row's overflow-menu choices, reading the note through the PopupClickListener's holder
 * at click time. Copy puts the note's text or content URI on the clipboard. Delete cancels the
 * note's notification and removes it from the stored notes.
 */
package app.notes;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.oblalix.notifications.R;

/* package */ class PopupMenuListener implements  PopupMenu.OnMenuItemClickListener {

    final PopupClickListener listener;
    final View view;

    PopupMenuListener(PopupClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_main_popup_copy:
                ClipboardManager manager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(((SavedNote) listener.holder.item).toClipData());
                return true;
            case R.id.item_main_popup_delete:
                SavedNote.removeNote(listener.holder.item.getId());
                return true;
        }

        // Other ids are not handled here; false reports the click as not consumed.
        return false;
    }
}
