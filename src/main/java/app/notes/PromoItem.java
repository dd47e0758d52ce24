/*
 * Represents a promotional card shown as a list row and binds its views. create reads the title
 * and button labels from string resources, but takes the body as a plain string. Each button posts
 * a PromoEvent on the default EventBus with an AlertDialog button constant and the promo key, and
 * subscribers decide the response. The do-not-show checkbox stores a boolean under prefKey in
 * default SharedPreferences. shouldShow reads that same flag and returns false once ads are
 * removed.
 */
package app.notes;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oblalix.notifications.R;
import com.oblalix.notifications.app.App;

import org.greenrobot.eventbus.EventBus;

public class PromoItem extends NoteItem {

    private final String title;
    private final String key;
    private final String body;
    private final String prefKey;
    private final String positiveLabel;
    private final String neutralLabel;

    /**
     * In-memory copy of the checkbox state, pushed back into the checkbox on each bind; the
     * persisted copy lives under prefKey.
     */
    private boolean doNotShow = false;

    public static PromoItem create(String key, int title, String body, String prefKey, int positive, int neutral) {
        return new PromoItem(key,
                App.getInstance().getString(title),
                body,
                prefKey,
                App.getInstance().getString(positive),
                App.getInstance().getString(neutral));
    }

    private PromoItem(String key, String title, String body, String prefKey, String positiveLabel, String neutralLabel) {

        this.title = title;
        this.key = key;
        this.body = body;
        this.prefKey = prefKey;
        this.positiveLabel = positiveLabel;
        this.neutralLabel = neutralLabel;
    }

    @Override
    public int getId() {
        // Two promos with equal keys get the same row id, matching equals.
        return key.hashCode();
    }

    public String getKey() {
        return key;
    }

    public String getPrefKey() {
        return prefKey;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the key counts; the labels, body and prefKey are ignored.
        if (obj instanceof PromoItem) {
            return ((PromoItem)obj).key.equals(key);
        }

        return false;
    }

    public boolean getDoNotShow() {
        return doNotShow;
    }

    public void setDoNotShow(boolean value) { doNotShow = value; }

    public boolean shouldShow() {
        // Ads removed hides the promo regardless of the stored preference.
        if (App.isAdsRemoved()) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

        // A missing preference reads as false, so a promo shows until the user ticks do-not-show.
        return !prefs.getBoolean(prefKey, false);
    }

    public void bindView(View view) {

        ((TextView) view.findViewById(R.id.item_main_promo_name)).setText(title);
        ((TextView) view.findViewById(R.id.item_main_promo_body)).setText(body);

        Button neutral = view.findViewById(R.id.item_main_button_neutral);
        // A null or empty label makes the button GONE. A recycled row therefore never keeps
        // another promo's button.
        if (!TextUtils.isEmpty(neutralLabel)) {
            neutral.setVisibility(View.VISIBLE);
            neutral.setText(neutralLabel);
            neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new PromoEvent(AlertDialog.BUTTON_NEUTRAL, key));
                }
            });
        } else {
            neutral.setVisibility(View.GONE);
        }

        Button positive = view.findViewById(R.id.item_main_button_positive);
        if (!TextUtils.isEmpty(positiveLabel)) {
            positive.setVisibility(View.VISIBLE);
            positive.setText(positiveLabel);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new PromoEvent(AlertDialog.BUTTON_POSITIVE, key));
                }
            });
        } else {
            positive.setVisibility(View.GONE);
        }

        // The close button is always wired and reports BUTTON_NEGATIVE.
        view.findViewById(R.id.item_main_promo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PromoEvent(AlertDialog.BUTTON_NEGATIVE, key));
            }
        });

        CheckBox doNotShowAgain = view.findViewById(R.id.item_main_promo_do_not_show_again);

        // The listener is attached before setChecked below. When the recycled checkbox holds the
        // opposite value, restoring the state fires it and writes the same value to prefKey again.
        doNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                PromoItem.this.setDoNotShow(isChecked);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean(PromoItem.this.getPrefKey(), isChecked);
                // apply stores the value asynchronously; the in-memory doNotShow is already
                // updated.
                editor.apply();
            }
        });

        doNotShowAgain.setChecked(getDoNotShow());
    }

    @Override
    public int getLayout() {
        // A fixed layout, so every promo shares one view type.
        return R.layout.item_main_promo;
    }
}
