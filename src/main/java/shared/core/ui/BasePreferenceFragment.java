/*
 * Preference screen base class that inflates the preferences XML resource, starting from the root
 * key the framework passes in.
 */
package shared.core.ui;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.oblalix.notifications.R;

public class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
