/*
 * Opens a row's overflow PopupMenu and hands menu choices to PopupMenuListener. It keeps the row's
 * holder and the canCopy flag from that row's latest bind. The Copy entry is enabled only when the
 * bind loaded the note's content.
 */
package app.notes;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.oblalix.notifications.R;

import java.util.concurrent.atomic.AtomicBoolean;

/* package */ class PopupClickListener implements View.OnClickListener {

    final NoteAdapter.NoteViewHolder holder;
    final AtomicBoolean canCopy;

    PopupClickListener(NoteAdapter adapter, NoteAdapter.NoteViewHolder holder, AtomicBoolean canCopy) {
        this.holder = holder;
        this.canCopy = canCopy;
    }

    @Override
    public void onClick(View v) {

        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.setOnMenuItemClickListener(new PopupMenuListener(this, v));
        popupMenu.inflate(R.menu.item_main_popup);
        popupMenu.getMenu().findItem(R.id.item_main_popup_copy).setEnabled(canCopy.get());
        popupMenu.show();
    }
}
