/*
 * Runs a map screen's category picker, point-of-interest text search and sliding results panel,
 * leaving map drawing to subclasses through four abstract hooks. onCreateView restores the saved
 * category and search, then builds the views. onCreateOptionsMenu then wires the search and
 * category action views, and it relies on rootView already being set. Expanding search creates a
 * PoiSearchPresenter, and each query of three or more characters goes through performSearch, which
 * gets a location before searching. The presenter reports back through showResults, which refills
 * the shared results list and passes the POIs to displayResults. The chosen category is loaded
 * lazily and saved to AppSettings in onDestroy.
 */
package nz.co.zenteto.app_component.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.app_component.main_menu.menu.categoryfilter.CategoryFilterDialog;
import nz.co.zenteto.app_component.map.category.adapter.CategoryAdapter;
import nz.co.zenteto.app_component.map.category.adapter.CategorySelectionListener;
import nz.co.zenteto.app_component.map.category.model.ParentCategory;
import nz.co.zenteto.app_component.map.category.view.OnFilterClickListener;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.addcontent.search.CategorisedPoiAdapter;
import nz.co.zenteto.dao.CategoryDao;
import nz.co.zenteto.data_and_sync.entity.BaseCategory;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.model.LocaleResolver;
import nz.co.zenteto.poi.adapter.PoiSearchPresenter;
import nz.co.zenteto.ColorRes;
import nz.co.zenteto.FontIds;
import nz.co.zenteto.IntegerIds;
import nz.co.zenteto.NavIds;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.IconResolver;

public abstract class BaseMapFragment extends BaseDrawerFragment implements PoiSearchPresenter.PoiSearchView {

    /**
     * Its anchor point is switched between partialAnchor while results are shown and
     * collapsedAnchor once a search is cleared.
     */
    protected SlidingUpPanelLayout slidingLayout;
    private TextView resultsInfoView;
    private ListView resultsList;
    private ProgressBar progressBar;

    private View rootView;
    private PoiSearchPresenter searchRequest;
    /**
     * Backing list handed to resultsAdapter in onCreateView; setResults and showResults refill it
     * in place so the adapter keeps the same reference.
     */
    private List<PointOfInterest> results = new ArrayList<>();
    private CategorisedPoiAdapter resultsAdapter;
    /**
     * Null until getSelectedCategory loads it, saved state restores it, or the user picks a
     * category from the list.
     */
    private SyncEntity selectedCategory;
    private ImageView categoryIcon;
    private RecyclerView categoriesList;

    /**
     * Tracks whether categoriesList is visible; expandCategories and collapseCategories set it and
     * onOptionsItemSelected reads it to toggle.
     */
    private boolean categoriesOpen;
    final CategoryAdapter categoryAdapter = new CategoryAdapter();
    private float partialAnchor = 0.4f;
    private float collapsedAnchor = 1.0f;

    /**
     * Handles a result's action button: it anchors the panel part-way so the map stays visible,
     * lets the subclass show the POI, then logs the event.
     */
    CategorisedPoiAdapter.OnPoiActionListener resultClickListener = new CategorisedPoiAdapter.OnPoiActionListener() {
        @Override
        public void onActionClicked(PointOfInterest poi) {
            slidingLayout.setAnchorPoint(partialAnchor);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            slidingLayout.requestLayout();

            showPoiOnMap(poi);

            Bundle bundle = new Bundle();
            bundle.putString("category", "map");
            bundle.putLong("poi_id", poi.getPoiId2());
            FirebaseAnalytics.getInstance(getContext()).logEvent("map_search_show_on_map", bundle);
        }
    };

    /**
     * -1 when no filter change is pending; set when a filter is applied in the dialog and reset once
     * onOptionsItemSelected re-applies it.
     */
    private int selectedCategoryId = -1;

    /**
     * Opens CategoryFilterDialog for the tapped category. On dismissal it marks that category in
     * the adapter and stores its id in selectedCategoryId, so that closing the categories menu can
     * re-apply it.
     */
    OnFilterClickListener categoryFilterListener = new OnFilterClickListener() {
        @Override
        public void onFilterClick(ParentCategory category) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "map");
            bundle.putString("map_category_name", category.getName());
            FirebaseAnalytics.getInstance(getContext()).logEvent("map_filter_tapped", bundle);

            CategoryFilterDialog categoryDialog = CategoryFilterDialog.newInstance(category.getId());
            categoryDialog.listener = new CategoryFilterDialog.CategoryFilterListener() {
                @Override
                public void onFilterDismissed(DialogFragment dialog, int position) {
                    categoryAdapter.setSelectedType(category);
                    selectedCategoryId = category.getId();
                }
            };

            categoryDialog.show(getActivity().getSupportFragmentManager(), "CategoryFilterDialog");
        }
    };

    /**
     * mutate gives the icon's drawable its own state before tinting, so the tint does not reach
     * other users of the same resource. The icon is tinted while the list is closed, and
     * expandCategories clears the tint.
     */
    private void collapseCategories() {
        categoriesOpen = false;
        categoryIcon.getDrawable().mutate();
        categoryIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorRes.primaryTextColor), PorterDuff.Mode.MULTIPLY);
        categoriesList.setVisibility(View.GONE);
    }

    /**
     * Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so the
     * listener forwards them there and the toggle logic stays in one place.
     */
    private void setupCategoriesMenu(Menu menu) {
        MenuItem categoriesItem = menu.findItem(ResourceIds.menu_categories);
        categoriesItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(categoriesItem);
            }
        });

        categoryIcon = (ImageView) categoriesItem.getActionView().findViewById(ResourceIds.cat);
        // getSelectedCategory returns a BaseCategory, and the cast relies on the loaded object
        // being a SyncEntity.
        categoryIcon.setImageResource(IconResolver.getMenuIcon(((SyncEntity) getSelectedCategory()).getMenuIconId()));

        // Populating and then collapsing leaves the list hidden and the icon tinted when the menu
        // first appears.
        populateCategories();
        collapseCategories();
    }

    /**
     * Wraps every category, defaults included, as a ParentCategory with localised names. A
     * category is marked selected when its type id equals the selected category's category id.
     */
    private void populateCategories() {
        CategoryDao categoryDao = new CategoryDao(getActivity());
        List<SyncEntity> categories = categoryDao.getCategoriesWithDefaults();

        ArrayList<ParentCategory> parentCategories = new ArrayList<>();
        for (SyncEntity category : categories) {
            LocaleResolver localeResolver = new LocaleResolver(getContext(), AppSettings.getSupportedLanguages(getContext()));
            ParentCategory parentCategory = ParentCategory.Companion.fromCategory(category, localeResolver);
            if (category.getTypeId() == getSelectedCategory().getCategoryId()) {
                parentCategory.setSelected(true);
            }
            parentCategories.add(parentCategory);
        }

        // Needs rootView, so this only works after onCreateView has run.
        categoriesList = (RecyclerView) rootView.findViewById(ResourceIds.lvCategories);
        categoriesList.setVisibility(View.GONE);
        categoryAdapter.setListener(categoryFilterListener);
        categoriesList.setAdapter(categoryAdapter);
        categoryAdapter.addCategories(parentCategories);
        // On a pick, the order is: store the category, update the toolbar icon, re-run any active
        // search and notify the subclass, log the pick, then close the list.
        categoryAdapter.setCategoryListener(new CategorySelectionListener() {
            @Override
            public void onCategorySelected(ParentCategory category) {
                selectedCategory = category.getOriginalCategory();
                categoryIcon.setImageResource(IconResolver.getMenuIcon(selectedCategory.getMenuIconId()));
                applySelectedCategory();
                EventTracker.logMenuOption(getContext(), "menu_tap", selectedCategory);

                Bundle bundle = new Bundle();
                bundle.putString("category", "map");
                bundle.putString("map_category_name", selectedCategory.getDisplayFull());
                FirebaseAnalytics.getInstance(getContext()).logEvent("map_category_selected", bundle);

                collapseCategories();
            }
        });
    }

    /**
     * setSearchCategory does nothing when no search is active, but onCategoryChanged is called
     * either way, so the map updates even without a search.
     */
    private void applySelectedCategory() {
        setSearchCategory(selectedCategory);
        onCategoryChanged(selectedCategory);
    }

    private void expandCategories() {
        categoriesOpen = true;
        categoryIcon.setColorFilter(null);
        categoriesList.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        bundle.putString("category", "map");
        FirebaseAnalytics.getInstance(getContext()).logEvent("map_categories_opened", bundle);
    }

    /**
     * Opens the profile screen for the POI, passing the "poiId" and "origin" extras that
     * ProfileActivity reads.
     */
    private void openProfile(long poiId) {
        Bundle bundle = new Bundle();
        bundle.putString("category", "map");
        bundle.putLong("poi_id", poiId);
        FirebaseAnalytics.getInstance(getContext()).logEvent("map_search_profile_opened", bundle);

        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("poiId", poiId);
        intent.putExtra("origin", "list");
        startActivity(intent);
    }

    /**
     * The annotation silences lint's location-permission check on the getLastLocation call below.
     */
    @SuppressLint("MissingPermission")
    private void performSearch() {
        // Stays visible until showResults or clearSearch hides it.
        progressBar.setVisibility(View.VISIBLE);
        EventTracker.logSearch(getContext(), searchRequest);

        Bundle bundle = new Bundle();
        bundle.putString("category", "map");
        bundle.putString("search_text", searchRequest.getQuery());
        FirebaseAnalytics.getInstance(getContext()).logEvent("map_search_text_added", bundle);

        // Search near the last known location, or without one if it cannot be fetched
        final Task<Location> locationInfoTask = LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation();
        // getLastLocation can succeed with a null Location when none is cached, and that null is
        // passed on unchanged, so the search still runs without a location.
        locationInfoTask.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // clearSearch nulls searchRequest, so a location that arrives after the search is
                // cleared starts no search.
                if (searchRequest == null) {
                    return;
                }
                searchRequest.setLocation(location);
                searchRequest.search();
            }
        });
        // Failure still searches, with a null location, so every request ends in exactly one
        // search unless the search was cleared meanwhile.
        locationInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (searchRequest == null) {
                    return;
                }
                searchRequest.setLocation(null);
                searchRequest.search();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dereferences selectedCategory, which onCreateView has already loaded through getSelectedCategory
        // when building the adapter.
        AppSettings.setLastSelectedCategory(getContext(), selectedCategory.getCategoryId());
    }

    /**
     * Calling getSelectedCategory makes sure selectedCategory is loaded, even though its return
     * value is not used here.
     */
    protected void setResults(final List<PointOfInterest> pois) {
        results.clear();
        results.addAll(pois);
        resultsAdapter.notifyDataSetChanged();
        getSelectedCategory();

        // The listener indexes into the pois argument, which lines up with the adapter because
        // results was just refilled from it.
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PointOfInterest poi = pois.get(position);
                openProfile(poi.getPoiId2());

            }
        });
    }

    /**
     * While a search is active, this makes the category the presenter's suggestion and re-runs the
     * search with the current query.
     */
    public void setSearchCategory(final BaseCategory category) {
        if (searchRequest != null) {
            searchRequest.setSuggestion((SyncEntity) category);
            performSearch();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acts as a toggle. For example, if a filter dialog for type 5 was dismissed,
        // selectedCategoryId is 5; if the selected category's type id is also 5, closing the list
        // resets the id to -1 and re-runs the search and the map update.
        if (item.getItemId() == ResourceIds.menu_categories) {
            if (categoriesOpen) {
                // Re-apply the category when its filter was changed from the dialog
                if (selectedCategory.getTypeId() == selectedCategoryId) {
                    selectedCategoryId = -1;
                    applySelectedCategory();
                }
                collapseCategories();
            } else {
                expandCategories();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read back in onCreateView.
        outState.putParcelable("SELECTED_CATEGORY", getSelectedCategory());
        // searchRequest may be null here, and onCreateView null-checks the restored value before
        // using it.
        outState.putParcelable("SEARCH", searchRequest);
    }

    /**
     * Presenter callback. Results are applied only while searchRequest is non-null, so a response
     * that arrives after clearSearch leaves the list unchanged.
     */
    @Override
    public void showResults(final List<PointOfInterest> pois) {
        resultsInfoView.setVisibility(View.VISIBLE);
        if (searchRequest != null) {

            // With a maximum of 50, for example, 51 POIs show the refine message, while 12 POIs
            // show the count text filled in with 12.
            if (pois.size() > searchRequest.getMaxResults()) {
                resultsInfoView.setText(getString(StringResources.search_result_info_refine));
            } else {
                resultsInfoView.setText(String.format(getString(StringResources.search_result_info_count), pois.size()));
            }

            results.clear();
            results.addAll(pois);
            resultsAdapter.notifyDataSetChanged();

            resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PointOfInterest poi = pois.get(position);
                    openProfile(poi.getPoiId2());
                }
            });

            displayResults(pois);

            progressBar.setVisibility(View.GONE);

            // Hides the keyboard only when there are results and a non-empty query, so the user
            // can keep typing after an empty result.
            if (pois.size() > 0 && searchRequest.getQuery().length() != 0) {
                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Loads the category lazily: it uses the id last saved in AppSettings, and when that is 0 it
     * falls back to the id in the defaultCategory integer resource. Later calls return the cached
     * field.
     */
    public BaseCategory getSelectedCategory() {
        if (selectedCategory == null) {
            CategoryDao categoryDao = new CategoryDao(getContext());
            if (AppSettings.getLastSelectedCategory(getContext()) != 0) {
                selectedCategory = categoryDao.getCategoryById(AppSettings.getLastSelectedCategory(getContext()));
            } else {
                selectedCategory = categoryDao.getCategoryById(getContext().getResources().getInteger(IntegerIds.defaultCategory));
            }
        }
        return selectedCategory;
    }

    protected void setupSearchMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(ResourceIds.search);
        searchItem.getIcon().setColorFilter(ContextCompat.getColor(getActivity(), ColorRes.primaryTextColor), PorterDuff.Mode.MULTIPLY);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        ((TextView) searchView.findViewById(ResourceIds.search_src_text)).setTypeface(ResourcesCompat.getFont(getActivity(), FontIds.axiforma));

        // Every text change goes to submitQuery, so searching follows typing. Returning false
        // leaves the submit and change events to SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                submitQuery(s);
                return false;
            }
        });
        // Expanding the search item creates the presenter through startSearch, and collapsing it
        // cancels and drops the presenter through clearSearch.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                startSearch();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                clearSearch();
                return true;
            }
        });

        // Restore a search that survived a configuration change
        if (searchRequest != null) {
            // Posting defers the restore until the action view has been set up. expandActionView
            // triggers startSearch, which keeps the restored presenter because searchRequest is
            // not null. setQuery then fires onQueryTextChange, so a restored query of three or
            // more characters is searched again. clearFocus keeps the keyboard from opening.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchItem.expandActionView();
                    searchView.setQuery(searchRequest.getQuery(), false);
                    searchView.clearFocus();
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(NavIds.search, menu);
        setupSearchMenu(menu);
        // Needs rootView, which onCreateView sets, to find the categories list.
        setupCategoriesMenu(menu);
    }

    /**
     * Assumes a search is active, because searchRequest is dereferenced before it is nulled.
     * Anchoring at collapsedAnchor before collapsing stops the panel resting at the part-way
     * point.
     */
    protected void clearSearch() {
        searchRequest.cancel();
        searchRequest = null;

        slidingLayout.setAnchorPoint(collapsedAnchor);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        progressBar.setVisibility(View.GONE);
        resultsInfoView.setVisibility(View.GONE);

        onSearchCleared();
    }

    /**
     * Closes the category list, opens the panel part-way, and creates a COMPLEX-mode presenter for
     * the selected category only if none exists. A presenter restored from saved state is
     * therefore kept.
     */
    protected void startSearch() {
        collapseCategories();
        slidingLayout.setAnchorPoint(partialAnchor);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        // Close the drawer at the start edge (Gravity.START)
        drawerLayout.closeDrawer(8388611);

        if (searchRequest == null) {
            searchRequest = new PoiSearchPresenter((SyncEntity) getSelectedCategory(), this, PoiSearchPresenter.SearchMode.COMPLEX);
        }
    }

    /**
     * Subclass hooks: showPois receives results through displayResults, onCategoryChanged follows
     * a category pick, onSearchCleared follows clearSearch, and showPoiOnMap serves a result's
     * action button.
     */
    protected abstract void showPois(List<PointOfInterest> pois);
    protected abstract void onCategoryChanged(SyncEntity category);
    protected abstract void onSearchCleared();
    protected abstract void showPoiOnMap(PointOfInterest poi);

    /**
     * Subclasses can override this to change how results reach the map; by default it just
     * forwards them to showPois.
     */
    protected void displayResults(List<PointOfInterest> pois) {
        showPois(pois);
    }

    /**
     * Queries shorter than three characters are ignored: "ab" does nothing and "abc" searches.
     * Nothing happens at all when no search is active.
     */
    public void submitQuery(String query) {
        if (searchRequest != null && query.length() >= 3) {
            searchRequest.setQuery(query);
            performSearch();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The category is restored before the adapter is built below, so the adapter receives the
        // restored category rather than a freshly loaded one.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SELECTED_CATEGORY")) {
                selectedCategory = (SyncEntity) savedInstanceState.getParcelable("SELECTED_CATEGORY");
            }
            if (savedInstanceState.containsKey("SEARCH")) {
                searchRequest = savedInstanceState.getParcelable("SEARCH");
                if (searchRequest != null) {
                    // Re-attaches this fragment as the restored presenter's callback, so that its
                    // results reach this fragment's showResults.
                    searchRequest.setCallback(this);
                }
            }
        }

        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(ResourceIds.sliding_layout);
        slidingLayout.setAnchorPoint(partialAnchor);
        resultsInfoView = (TextView) rootView.findViewById(ResourceIds.tvSearchResultsInfo);
        resultsInfoView.setVisibility(View.GONE);

        resultsList = (ListView) rootView.findViewById(ResourceIds.rvPois);
        // getSelectedCategory runs here at the latest, which ensures that onDestroy finds
        // selectedCategory set.
        resultsAdapter = new CategorisedPoiAdapter(getActivity(), results, (SyncEntity) getSelectedCategory(), resultClickListener);
        resultsList.setAdapter(resultsAdapter);

        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.pbProgress);
        // Requesting the options menu here means onCreateOptionsMenu runs after rootView is
        // available.
        setHasOptionsMenu(true);

        return rootView;
    }
}
