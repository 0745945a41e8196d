/*
 * Supplies the concrete tabs for the bottom navigation, pairing each menu item id with a new
 * fragment.
 */
package nz.co.zenteto.app_component.navigation;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.deals.view.ui.DealListFragment;
import nz.co.zenteto.app_component.map.MapFragment;
import nz.co.zenteto.app_component.navigation.tabs.AddContentFragment;
import nz.co.zenteto.app_component.navigation.tabs.ExploreFragment;
import nz.co.zenteto.recommendation.RecommendationFragment;

public class BottomNavigationActivity extends BaseBottomNavigationActivity {

    @Override
    protected LinkedHashMap<Integer, Fragment> createFragments() {
        // A new map and new fragments on every call. The base class only keeps these instances on
        // first creation and otherwise uses only the keys.
        LinkedHashMap<Integer, Fragment> map = new LinkedHashMap<>();

        // The map tab must hold a MapFragment, because the base class casts it when a suggestion
        // broadcast arrives. Entry order is the order in which the fragments are added to the
        // container.
        map.put(ResourceIds.tab_map, new MapFragment());
        map.put(ResourceIds.tab_explore, new ExploreFragment());
        map.put(ResourceIds.tab_add, new AddContentFragment());
        map.put(ResourceIds.tab_deals, new DealListFragment());
        map.put(ResourceIds.tab_recomendation, new RecommendationFragment());

        return map;
    }

}
