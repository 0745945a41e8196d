/*
 * Base for the tab fragments: onCreate turns on instance retention so each tab object survives
 * configuration changes, while onHiddenChanged just defers to Fragment.
 */
package nz.co.zenteto.app_component.navigation.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseTabFragment extends Fragment {
    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

}
