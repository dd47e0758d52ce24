/*
 * Shows the saved notes in a RecyclerView, with an optional promo card placed first. reloadItems
 * rebuilds the list from SettingsFragment.loadNotes() and App.findPromo. Two triggers run it:
 * NotesChanged events on the default EventBus and refresh calls from EventLogger. The adapter
 * registers for both when attached to a RecyclerView and unregisters on detach. onBindViewHolder
 * fills a row according to its item type. A saved note gets its text or a thumbnail, plus share,
 * save, restore and popup-menu actions. A promo item binds its own views. View types are layout
 * resource ids, so onCreateViewHolder can inflate the type directly.
 */
package app.notes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.notifications.R;
import com.oblalix.notifications.app.App;
import com.oblalix.notifications.ui.SettingsFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.common.EventLogger;
import common.library.extras.notes.NotesChanged;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> implements EventLogger.Refreshable {

    /**
     * Rows in display order. reloadItems replaces them all at once, and the position, id and
     * view-type methods all index into this list.
     */
    private ArrayList<NoteItem> items = new ArrayList<>();

    public NoteAdapter() {
        // With stable ids, RecyclerView matches rows across notifyDataSetChanged using getItemId.
        // Ids must therefore stay distinct across every note and the promo.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int position) {

        // The holder keeps its current item. The click listeners below read holder.item when
        // clicked, so they act on whatever the row shows at that moment.
        holder.item = items.get(position);

        // Reset to true on every bind and set false only when an image thumbnail fails to load.
        // The same object is checked for the restore button and passed to PopupClickListener for
        // the Copy entry.
        final AtomicBoolean canCopy = new AtomicBoolean(true);

        // Only the last row shows the spacer. Every other row must hide it explicitly, because a
        // recycled view keeps the visibility from its earlier bind. With 5 items, only position 4
        // gets VISIBLE.
        if (position == getItemCount() - 1) {
            holder.itemView.findViewById(R.id.item_main_spacer).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.findViewById(R.id.item_main_spacer).setVisibility(View.GONE);
        }

        if (holder.item instanceof SavedNote) {

            // Notes with non-empty text just show it; the image handling below runs only for notes
            // without text.
            if (((SavedNote) holder.item).hasText()) {

                ((TextView) holder.itemView.findViewById(R.id.item_main_text)).setText(((SavedNote)holder.item).getText());

            } else {

                // loadThumbnail turns any load failure into null, and null selects the
                // failed-image state.
                Bitmap bitmap = ((SavedNote)holder.item).loadThumbnail();

                ImageView imageView = holder.itemView.findViewById(R.id.item_main_image);

                if (bitmap != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                    imageView.setContentDescription(((SavedNote)holder.item).getUri().toString());
                    holder.itemView.findViewById(R.id.item_main_image_failed).setVisibility(View.GONE);
                } else {
                    // The bitmap is cleared so a recycled view cannot keep the previous row's
                    // picture. Copying is disabled for this bind.
                    imageView.setVisibility(View.GONE);
                    imageView.setImageBitmap(null);
                    imageView.setContentDescription(App.getStringById(R.string.accessibility_no_image_1));
                    holder.itemView.findViewById(R.id.item_main_image_failed).setVisibility(View.VISIBLE);
                    canCopy.set(false);
                }

                // Share needs a loaded image. Save needs both the image and App.isAdsRemoved().
                // Without ads removed, save is INVISIBLE, so it keeps its space in the layout.
                holder.itemView.findViewById(R.id.item_main_share).setEnabled(bitmap != null);
                holder.itemView.findViewById(R.id.item_main_save).setEnabled(bitmap != null && App.isAdsRemoved());
                holder.itemView.findViewById(R.id.item_main_save).setVisibility(App.isAdsRemoved() ? View.VISIBLE : View.INVISIBLE);

                // createSaveIntent returns null below KitKat or when the note has no MIME type. In
                // that case save becomes GONE, overriding the visibility set just above.
                final Intent saveIntent = ((SavedNote)holder.item).createSaveIntent();
                if (saveIntent == null) {
                    holder.itemView.findViewById(R.id.item_main_save).setVisibility(View.GONE);
                } else {
                    holder.itemView.findViewById(R.id.item_main_save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.getContext().startActivity(saveIntent);
                        }
                    });
                }
            }

            // Set for both text and image notes; the share intent is built from the note at click
            // time. FLAG_ACTIVITY_NEW_TASK lets startActivity work even if the view's context is
            // not an Activity.
            holder.itemView.findViewById(R.id.item_main_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = Intent.createChooser(((SavedNote) holder.item).createShareIntent(),
                            App.getStringById(R.string.general_share_1));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            });

            // Restore is enabled only when the note's notification is no longer posted and its
            // content loaded. For text notes canCopy stays true. A click reposts the note through
            // updateActive(false).
            if (!((SavedNote) holder.item).isStillActive() && canCopy.get()) {

                holder.itemView.findViewById(R.id.item_main_restore).setEnabled(true);
                holder.itemView.findViewById(R.id.item_main_restore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SavedNote) holder.item).updateActive(false);
                    }
                });
            } else {
                holder.itemView.findViewById(R.id.item_main_restore).setEnabled(false);
            }

            // A new listener on every bind, holding this bind's canCopy and the holder.
            holder.itemView.findViewById(R.id.item_main_popup).setOnClickListener(new PopupClickListener(this, holder, canCopy));
        } else if (holder.item instanceof PromoItem) {
            ((PromoItem) holder.item).bindView(holder.itemView);
        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the layout id from getItemViewType. The view is inflated without attaching
        // it, because RecyclerView attaches it itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(viewType, parent, false);

        return new NoteViewHolder(view);
    }

    /**
     * The "pro" promo goes in at position 0 only when at least one note exists, so an empty note
     * list shows no promo. The full notifyDataSetChanged relies on the stable ids to keep rows
     * matched.
     */
    public void reloadItems() {
        items.clear();
        items.addAll(SettingsFragment.loadNotes());
        PromoItem promo = App.findPromo("pro");
        if (promo != null && items.size() > 0) items.add(0, promo);

        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        reloadItems();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // A note's id or, for a promo, its key's hash.
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type (text, image or promo layout).
        return items.get(position).getLayout();
    }

    @Subscribe
    public void onNotificationsUpdate(NotesChanged event) {
        reloadItems();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with the unregistrations in onDetachedFromRecyclerView, so reloads happen only
        // while a RecyclerView uses this adapter.
        EventBus.getDefault().register(this);
        EventLogger.getLogger().registerRefreshable(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
        EventLogger.getLogger().unregisterRefreshable(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {

        /**
         * The item from the latest bind, read by the row's click listeners and the popup
         * listeners.
         */
        NoteItem item;

        public NoteViewHolder(View itemView) {
            super(itemView);
        }
    }
}
