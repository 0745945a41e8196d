/*
 * Lets the user search points of interest by text and pick one to continue the add-content flow.
 * Typing or submitting hands the query to a PoiSearchPresenter, and fetchLocationThenSearch then
 * asks the fused location provider for the last known location and starts the search whether or
 * not that lookup succeeds. The presenter calls back into showResults, which refills the list the
 * adapter wraps and hides the progress bar. The presenter, search box state and results are saved
 * in onSaveInstanceState and restored in onCreateView before the adapter is built.
 */
package nz.co.zenteto.addcontent.search;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentFlowActivity;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentBaseFragment;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.poi.adapter.PoiSearchPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiFragment extends AddContentBaseFragment implements PoiSearchPresenter.PoiSearchView {
    /**
     * When saved state exists, onCreateView replaces this with the restored instance and points it
     * back at this view.
     */
    private PoiSearchPresenter presenter;
    /**
     * The adapter wraps this exact list object; showResults edits it in place, and onCreateView
     * may swap it for the restored list only before the adapter is created.
     */
    private List<PointOfInterest> results = new ArrayList<>();
    private PoiAdapter adapter;

    private ListView resultsList;
    private ProgressBar progressBar;
    private SearchView searchView;

    private TextView resultsInfo;

    private void searchOnTextChange(String value) {
        if (presenter != null) {
            // Typing searches once the text has at least three characters: "caf" searches, while
            // "ca" does nothing and leaves the previous results on screen.
            if (value.length() >= 3) {
                presenter.setQuery(value);
                fetchLocationThenSearch();
            }
        }
    }

    private void searchOnSubmit(String value) {
        if (presenter != null) {
            // Submitting searches only for more than fifteen characters; empty text and 1 to 15
            // characters do nothing, so shorter queries rely on the text-change path above.
            if (value.length() > 15) {
                presenter.setQuery(value);
                fetchLocationThenSearch();
            } else if (value.length() == 0) {
            } else {
            }
        }
    }

    private void fetchLocationThenSearch() {
        // Hidden again only in showResults, so it stays visible until the presenter reports
        // results.
        progressBar.setVisibility(View.VISIBLE);

        Task<Location> locationTask = LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation();
        locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation can succeed with a null location; that null is passed on
                // unchanged, the same as on the failure path.
                presenter.setLocation(location);
                presenter.search();
            }
        });

        locationTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed lookup still runs the search, just without a location.
                presenter.setLocation(null);
                presenter.search();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("search", presenter);
        outState.putBoolean("isSearchIconified", searchView.isIconified());
        // The results are copied into a new ArrayList because putParcelableArrayList takes an
        // ArrayList.
        outState.putParcelableArrayList("searchResults", new ArrayList<>(results));
    }

    @Override
    public void showResults(List<PointOfInterest> pois) {
        results.clear();
        results.addAll(pois);
        resultsInfo.setVisibility(View.VISIBLE);
        // More results than getMaxResults asks the user to refine: with a maximum of 20, 21
        // results show the refine message and 20 show the count.
        if(pois.size() > presenter.getMaxResults()) {
            resultsInfo.setText(getString(StringResources.search_result_info_refine));
        } else {
            resultsInfo.setText(String.format(getString(StringResources.search_result_info_count), pois.size()));
        }
        // Enough on its own because results is the same list the adapter was built on.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_add_content_search, container, false);

        resultsList = (ListView) view.findViewById(ResourceIds.lvSearchResults);
        progressBar = (ProgressBar) view.findViewById(ResourceIds.progress);
        resultsInfo = (TextView) view.findViewById(ResourceIds.tvSearchResultsInfo);

        searchView = (SearchView) view.findViewById(ResourceIds.search);

        // A fresh presenter with no location is built first and is replaced below when saved state
        // exists.
        presenter = new PoiSearchPresenter(null, this, PoiSearchPresenter.SearchMode.SIMPLE);

        if (savedInstanceState != null) {
            presenter = savedInstanceState.getParcelable("search");
            // The callback is not parcelled, so the restored presenter reports back to this view.
            presenter.setCallback(this);
            searchView.setIconified(savedInstanceState.getBoolean("isSearchIconified", true));
            // Swapped before the adapter is created, so the adapter wraps the restored list.
            results = savedInstanceState.getParcelableArrayList("searchResults");
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchOnSubmit(s);
                // Returning false in both callbacks lets SearchView carry out its default handling
                // as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchOnTextChange(s);
                return false;
            }
        });

        if (presenter.getQuery() != null && !presenter.getQuery().isEmpty()) {
            searchView.setQuery(presenter.getQuery(), false);
        }
        // Forced open on every creation, after the saved iconified state has been applied above.
        searchView.setIconified(false);

        String filter = null;

        // Read from the hosting activity's intent; only the comment content type turns on
        // PoiAdapter's filter, and any other mode passes null.
        String mode = getActivity().getIntent().getStringExtra(AddContentFlowActivity.EXTRA_CONTENT_TYPE);
        if(mode.equals(AddContentFlowActivity.CONTENT_TYPE_COMMENT)) {
            filter = AddContentFlowActivity.CONTENT_TYPE_COMMENT;
        }

        adapter = new PoiAdapter(getActivity(), results, filter);
        resultsList.setAdapter(adapter);

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes results directly, which matches the rows because the adapter
                // shows that same list.
                setUserInputId(results.get(position).getPoiId2());
                advanceTab(false);
            }
        });

        return view;
    }
}
