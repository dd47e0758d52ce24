/*
 * Shows an alert dialog that asks for an e-mail address and a language, and keeps its positive
 * button disabled until the address matches the platform e-mail pattern and the language is
 * non-empty. A single text watcher attached to both fields and the dialog's show listener both
 * rerun the same check, so the button is correct from first display through every edit. Pressing
 * the positive button logs both values as an analytics event and stores a true "promo_translation"
 * flag in the default shared preferences. The negative button only dismisses.
 */
package app.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.oblalix.notifications.R;
import com.oblalix.notifications.app.App;
import app.analytics.EventLogger;

import java.util.HashMap;

public class TranslateFeedbackDialog extends DialogFragment
        implements DialogInterface.OnClickListener {

    /**
     * Shared by both input fields, and each of its three callbacks reruns the check, so typing in
     * either field updates the button.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // getDialog() can return null when no dialog is attached, and updateOkButton returns
            // early in that case.
            updateOkButton((AlertDialog) TranslateFeedbackDialog.this.getDialog());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            updateOkButton((AlertDialog) TranslateFeedbackDialog.this.getDialog());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateOkButton((AlertDialog) TranslateFeedbackDialog.this.getDialog());
        }
    };

    // The OK button is only enabled for a valid e-mail address and a non-empty language.
    private void updateOkButton(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }

        TextView emailField = dialog.findViewById(R.id.translate_feedback_email);
        TextView languageField = dialog.findViewById(R.id.translate_feedback_language);

        // The fields may not be reachable through the dialog before its content is set up, so this
        // skips silently and lets the show listener do the first real check.
        if (emailField == null || languageField == null)
        {
            return;
        }

        if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches() &&
                !TextUtils.isEmpty(languageField.getText())) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is null because the view is attached to the dialog through setView below.
        View view = inflater.inflate(R.layout.fragment_feedback, null);

        final EditText emailField = view.findViewById(R.id.translate_feedback_email);
        emailField.addTextChangedListener(textWatcher);

        final EditText languageField = view.findViewById(R.id.translate_feedback_language);
        languageField.addTextChangedListener(textWatcher);

        // Positive clicks are routed to this fragment's onClick, while the null negative listener
        // means that button only dismisses.
        builder.setPositiveButton(R.string.translation_offer_help_ok_1, this);
        builder.setNegativeButton(R.string.general_cancel_1, null);
        builder.setView(view);
        builder.setTitle(R.string.translation_offer_help_title_1);

        AlertDialog dialog = builder.create();

        // Dialog buttons exist only once the dialog is shown, so the initial disabled state is
        // applied here rather than in the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                updateOkButton((AlertDialog)dialogInterface);
            }
        });

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            AlertDialog alert = ((AlertDialog)dialog);
            HashMap<String, Object> eventProperties = new HashMap<>();
            // These values passed the e-mail and language check when the button was last enabled.
            eventProperties.put("language", ((TextView)alert.findViewById(R.id.translate_feedback_language)).getText().toString());
            eventProperties.put("email", ((TextView)alert.findViewById(R.id.translate_feedback_email)).getText().toString());
            EventLogger.logEvent(App.TRANSLATION_HELP_KEY, eventProperties);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
            editor.putBoolean("promo_translation", true);
            // apply() writes the flag asynchronously, without blocking the click handler.
            editor.apply();
        }
    }
}
