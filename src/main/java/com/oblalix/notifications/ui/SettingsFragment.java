/*
 * Settings screen for the saved-note limit, the notification limit and related options, plus
 * static helpers that read those limits and the stored notes. Each limit is stored as text and
 * parsed, with a resource default as fallback. Each EditTextPreference change listener validates
 * the input: it accepts the value, or rejects it and shows a tagged Popup. Popup results come back
 * over EventBus to onPopupDone, which either starts the purchase flow or writes a confirmed
 * smaller limit. onSharedPreferenceChanged updates summaries and applies the limits by trimming
 * saved notes or notifications. The preference listener is registered in onResume and removed in
 * onDestroyView, and the EventBus subscription is registered in onCreatePreferences and removed in
 * onDestroy.
 */
package com.oblalix.notifications.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.oblalix.notifications.R;
import com.oblalix.notifications.app.App;
import com.oblalix.notifications.app.ForegroundNotification;
import com.oblalix.notifications.utils.ClipboardUtils;
import com.oblalix.notifications.utils.JsonUtils;
import com.takisoft.preferencex.EditTextPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import shared.core.ui.BasePreferenceFragment;
import shared.core.ui.EventLogger;
import app.notes.SavedNote;
import app.shared.TaggedBundle;
import shared.core.popup.dialog.Popup;

public class SettingsFragment extends BasePreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The limit is stored as a string because EditTextPreference stores text. Unparsable text such
     * as "abc" or "" falls back to the resource default, but there is no range check, so a stored
     * "0" or "-5" is returned as is.
     */
    public static int getMaxNotifications() {
        String string = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(App.getInstance().getString(R.string.settings_key_max_notification),
                String.valueOf(App.getInstance().getResources().getInteger(R.integer.settings_max_notification_default)));

        try {
            return Integer.parseInt(string);
        } catch (Exception e) {
            return App.getInstance().getResources().getInteger(R.integer.settings_max_notification_default);
        }
    }

    /**
     * Uses the same read-parse-fallback pattern as getMaxNotifications, for the saved-note limit.
     */
    public static int getMaxSaved() {
        String string = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(App.getInstance().getString(R.string.settings_key_max_saved),
                String.valueOf(App.getInstance().getResources().getInteger(R.integer.settings_max_saved_default)));

        try {
            return Integer.parseInt(string);
        } catch (Exception e) {
            return App.getInstance().getResources().getInteger(R.integer.settings_max_saved_default);
        }
    }

    public static ArrayList<SavedNote> loadNotes() {
        // Each string in the set is one note as JSON. A missing key yields an empty list, and
        // because a set has no order, the list must be sorted afterwards.
        Set<String> savedStrings = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getStringSet("_notes", new HashSet<String>());
        ArrayList<SavedNote> items = new ArrayList<>();
        for (String s : savedStrings)
            items.add(JsonUtils.fromJson(s, SavedNote.class));

        // Newest first
        Collections.sort(items, new Comparator<SavedNote>() {
            @Override
            public int compare(SavedNote t0, SavedNote t1) {
                // The arguments are swapped (t1 against t0) to get a descending sort, so notes
                // with times 5 and 9 come out as 9, then 5.
                return t1.getTime().compareTo(t0.getTime());
            }
        });

        return items;
    }

    @Override
    public void onDestroyView() {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // This call pairs with the EventBus registration at the end of onCreatePreferences.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ((ActivityMain) getActivity()).updateToolbar(false, getString(R.string.general_settings_1));
        }

        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).registerOnSharedPreferenceChangeListener(this);
        // Calling the handler directly for both keys refreshes their summaries and reapplies the
        // trimming on every resume, even when nothing has changed.
        onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(App.getInstance()), getString(R.string.settings_key_max_saved));
        onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(App.getInstance()), getString(R.string.settings_key_max_notification));
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);

        if (getContext() == null) return;

        // The theme preference is disabled on API levels below 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findPreference(getResources().getString(R.string.settings_theme_key)).setEnabled(false);
        }

        EditTextPreference et = findPreference(getString(R.string.settings_key_max_saved));
        et.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // A non-numeric value throws here; the exception is swallowed, and control
                    // falls through to the error popup.
                    int newSaved = Integer.parseInt((String)newValue);

                    // A positive limit below the current note count would delete notes. The change
                    // is refused, and the new value is carried in the popup so it can be applied
                    // only if the user confirms.
                    if (newSaved > 0 && newSaved < PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getStringSet("_notes", new HashSet<String>()).size()) {
                        Popup setting = new Popup("_message_settings_too_small");
                        setting.setTitle(getString(R.string.popup_max_too_small_title));
                        setting.setMessage(getString(R.string.popup_max_too_small_message, newSaved));
                        setting.setPositiveButton(getString(R.string.popup_max_too_small_ok));
                        setting.setNegativeButtonRes(R.string.general_cancel_1);
                        setting.putString("_message_settings_max_new_value", String.valueOf(newSaved));
                        setting.show((AppCompatActivity) getActivity());
                        return false;
                    }

                    // Values from 1 up to the default are always accepted. Higher values are
                    // accepted only when ads are removed. The note-count check above runs first,
                    // so a positive value that would delete notes always asks for confirmation
                    // before any of this.
                    if (newSaved > 0 && (App.isAdsRemoved() || newSaved <= getResources().getInteger(R.integer.settings_max_saved_default)))
                        return true;

                    // Above the default without ads removed, the value is refused. The
                    // "message_settings_max_pro" tag makes onPopupDone start the purchase flow.
                    if (newSaved > getResources().getInteger(R.integer.settings_max_saved_default)) {
                        Popup setting = new Popup("message_settings_max_pro");
                        setting.setTitleRes(R.string.popup_settings_pro_required_title);
                        setting.setMessageRes(R.string.popup_settings_pro_required_message);
                        setting.setPositiveButtonRes(R.string.popup_settings_pro_required_purchase);
                        setting.setNegativeButtonRes(R.string.general_cancel_1);
                        setting.show((AppCompatActivity) getActivity());
                        return false;
                    }
                } catch (Exception e) {}

                // This point is reached for zero, negative or unparsable input. Returning false
                // leaves the stored value unchanged.
                Popup setting = new Popup("_message_settings_max_error");
                setting.setMessageRes(R.string.popup_settings_error_message);
                setting.setPositiveButtonRes(R.string.general_ok_1);
                setting.show((AppCompatActivity) getActivity());
                return false;
            }
        });

        EditTextPreference en = findPreference(getString(R.string.settings_key_max_notification));
        en.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    int newMax = Integer.parseInt((String)newValue);

                    // Follows the same rules as the saved limit, but without the note-count
                    // confirmation, since lowering this limit needs no prompt here.
                    if (newMax > 0 && (App.isAdsRemoved() || newMax <= getResources().getInteger(R.integer.settings_max_notification_default)))
                        return true;

                    // Reuses the "message_settings_max_pro" tag, so a result for this popup also
                    // launches the purchase for the remove-ads SKU.
                    if (newMax > getResources().getInteger(R.integer.settings_max_notification_default)) {
                        Popup setting = new Popup("message_settings_max_pro");
                        setting.setTitleRes(R.string.popup_settings_pro_required_title);
                        setting.setMessage(getString(R.string.popup_settings_pro_required_message_notifications));
                        setting.setPositiveButtonRes(R.string.popup_settings_pro_required_purchase);
                        setting.setNegativeButtonRes(R.string.general_cancel_1);
                        setting.show((AppCompatActivity) getActivity());
                        return false;
                    }
                } catch (Exception e) {}

                // Zero, negative and unparsable values end here and are refused.
                Popup setting = new Popup("_message_settings_max_error");
                setting.setMessageRes(R.string.popup_settings_error_message);
                setting.setPositiveButtonRes(R.string.general_ok_1);
                setting.show((AppCompatActivity) getActivity());
                return false;
            }
        });

        // Registered so the popup results below reach this fragment; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onPopupDone(TaggedBundle result) {
        if ("message_settings_max_pro".equals(result.tag)) {
            EventLogger.getBillingManager().launchPurchase(getString(R.string.sku_remove_ads));
        } else if ("_message_settings_too_small".equals(result.tag)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
            // The confirmed value is written through the editor, which bypasses the preference
            // change listener and its validation. The write still triggers
            // onSharedPreferenceChanged, which then trims the notes. If the popup bundle lacks the
            // value, the resource default is written.
            editor.putString(getString(R.string.settings_key_max_saved), result.args.getString("_message_settings_max_new_value",
                    String.valueOf(App.getInstance().getResources().getInteger(R.integer.settings_max_saved_default))));
            editor.apply();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Called both from the preference system and directly from onResume. The key may belong to
        // no preference on this screen, so the preference found can be null.
        Preference preference = findPreference(s);
        // Trim down the saved notes
        if (getString(R.string.settings_key_max_saved).equals(s)) {
            // "10" is used only for the summary text when the key is absent; the trim itself uses
            // getMaxSaved.
            if (preference != null)
                preference.setSummary(sharedPreferences.getString(s, "10"));

            // loadNotes returns the newest first, so keeping the first maxNotes entries drops the
            // oldest. For example, with 12 notes and a limit of 10, the two oldest are removed.
            ArrayList<SavedNote> notes = loadNotes();
            int maxNotes = getMaxSaved();
            Set<String> savedStrings = new HashSet<>();
            for (int i = 0; i < notes.size() && i < maxNotes; i++)
                savedStrings.add(JsonUtils.toJson(notes.get(i)));

            // The whole "_notes" set is replaced, which can fire "_notes" listeners such as the
            // main screen's list reload.
            sharedPreferences.edit().putStringSet("_notes", savedStrings).apply();
        } else if (getString(R.string.settings_key_max_notification).equals(s)) {
            if (preference != null)
                preference.setSummary(sharedPreferences.getString(s, "2"));

            // Unlike the note limit, trimming notifications is delegated to ClipboardUtils.
            ClipboardUtils.trimNotifications();
        } else if (getString(R.string.settings_key_perm_notification).equals(s)) {
            // Any change to this key calls ForegroundNotification.show(), whatever the new value
            // is.
            ForegroundNotification.show();
        }
    }
}
