/*
 * Fragment base class that adds no behaviour to the AndroidX Fragment.
 */
package shared.core.ui;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
