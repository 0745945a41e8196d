package nz.co.zenteto.app_component.navigation.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseTabFragment extends Fragment {
    @Override
    public void F0(boolean isVisibleToUser) {
        super.F0(isVisibleToUser);
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        super.v0(savedInstanceState);
        K1(true);
    }

}
