/*
 * Shows the saved notes as a vertical list, with an empty-state view when there are none, a paste
 * button that is visible only while the clipboard has content, and a create button that opens
 * ActivityEdit. onCreateView wires the buttons and the NoteAdapter, then registers this fragment
 * for default shared preference changes and primary clip changes. onDestroyView removes both
 * registrations, so they last only as long as the view. A change to the "_notes" key, a clipboard
 * change and every resume refresh the list and paste button through two helpers that do nothing
 * once the view is gone.
 */
package com.oblalix.notifications.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.notifications.R;
import com.oblalix.notifications.app.App;
import com.oblalix.notifications.utils.ClipboardUtils;

import shared.core.ui.BaseFragment;
import app.notes.NoteAdapter;

public class MainFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ClipboardManager.OnPrimaryClipChangedListener {

    private void updatePasteVisibility() {
        // The null check covers calls that arrive with no view, such as the runnable posted from
        // onResume.
        if (getView() == null) return;
        if (ClipboardUtils.clipboardHasContent())
            getView().findViewById(R.id.main_paste).setVisibility(View.VISIBLE);
        else
            getView().findViewById(R.id.main_paste).setVisibility(View.GONE);
    }

    private void updateListVisibility() {
        if (getView() == null) return;

        // The adapter reloads its items before the count is read, so the visibility choice
        // reflects the stored notes rather than the adapter's previous contents.
        RecyclerView list = getView().findViewById(R.id.main_list);
        ((NoteAdapter) list.getAdapter()).reloadItems();

        if (list.getAdapter().getItemCount() == 0) {
            // The list is made INVISIBLE rather than GONE, so it keeps its layout space while the
            // empty view is shown.
            getView().findViewById(R.id.main_empty).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.main_list).setVisibility(View.INVISIBLE);
        } else {
            getView().findViewById(R.id.main_empty).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.main_list).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);
        // Without an activity the layout is returned without click listeners, adapter or listener
        // registrations.
        if (getActivity() == null) return root;

        root.findViewById(R.id.main_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardUtils.pasteFromClipboard();
            }
        });

        root.findViewById(R.id.main_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ActivityEdit.class);
                intent.setAction("com.oblalix.notification.CREATE");
                startActivity(intent);
            }
        });

        RecyclerView list = root.findViewById(R.id.main_list);
        NoteAdapter adapter = new NoteAdapter();
        // Items are loaded before the adapter is attached, so the first layout pass already has
        // data.
        adapter.reloadItems();
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);

        // The application instance is used to get the preferences and the clipboard service, and
        // onDestroyView uses the same lookups to remove both listeners.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).registerOnSharedPreferenceChangeListener(this);
        ((ClipboardManager)App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).unregisterOnSharedPreferenceChangeListener(this);
        ((ClipboardManager)App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(this);

        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The translate menu item is shown only when the boolean resource is true.
        if (getResources().getBoolean(R.bool.translation_show_offer_help_menu))
            menu.findItem(R.id.menu_translate).setVisible(true);
        else
            menu.findItem(R.id.menu_translate).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is refreshed on every resume, not only when the "_notes" key changes.
        updateListVisibility();

        if (getActivity() != null) {
            ((ActivityMain) getActivity()).updateToolbar(true, getString(R.string.main_title));
        }

        // The paste check is posted to this thread's looper, so it runs as a later message instead
        // of inside onResume.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updatePasteVisibility();
            }
        });
    }

    @Override
    public void onPrimaryClipChanged() {
        updatePasteVisibility();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the "_notes" key reloads the list; changes to any other preference are ignored
        // here.
        if ("_notes".equals(s))
            updateListVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }
}
