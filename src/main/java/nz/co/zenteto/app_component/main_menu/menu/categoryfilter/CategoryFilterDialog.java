/*
 * Shows a multi-select list of categories for one category key and saves the user's choice when OK
 * is pressed. The list starts from the filters already saved for that key. The key travels in the
 * fragment arguments. onCreateDialog reads the saved filters and all candidate categories through
 * the two DAOs. The item-click handler keeps the FlaggedValue list and selectedCategories in step,
 * and only the positive button writes them back, logs an analytics event and notifies the
 * listener; closing the dialog any other way saves nothing.
 */
package nz.co.zenteto.app_component.main_menu.menu.categoryfilter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.addpoi.CategoryAdapter;
import nz.co.zenteto.app_component.main_menu.menu.FlaggedValue;
import nz.co.zenteto.dao.CategoryDao;
import nz.co.zenteto.dao.CategoryFilterDao;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;

public class CategoryFilterDialog extends DialogFragment {

    private List<SyncEntity> selectedCategories = new ArrayList<>();
    /**
     * Set by the host and cleared in onDetach, so a host that has gone is never called back.
     */
    public CategoryFilterListener listener;

    /**
     * The key is stored in the arguments bundle, not in a field, because the framework restores
     * arguments when it recreates the fragment and onCreateDialog reads the key back from there.
     */
    public static CategoryFilterDialog newInstance(int categoryKey) {
        CategoryFilterDialog fragment = new CategoryFilterDialog();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        final int categoryKey = getArguments().getInt("category_id");

        selectedCategories = new CategoryFilterDao(getActivity()).getFilterCategories(categoryKey);

        View v = getActivity().getLayoutInflater().inflate(LayoutRes.alert_category_filter, null);
        ListView lvCategory = (ListView)v.findViewById(ResourceIds.lvCategory);

        // SyncEntity, Selected or not
        final List<FlaggedValue<SyncEntity>> categories = new ArrayList<>();
        List<SyncEntity> allCategories =new CategoryDao(getActivity())
                .getCategoriesForFilter(categoryKey);
        // Selected categories are inserted at index 0, so they come first, in reverse of their
        // load order: loaded [A, B, C] with A and C saved gives [A], then [A, B], then [C, A, B].
        // Matching relies on SyncEntity equality through contains.
        for(SyncEntity category : allCategories ){
            FlaggedValue<SyncEntity> item = new FlaggedValue<>(category);
            if(selectedCategories.contains(category)){
                item.setSelected(true);
                categories.add(0, item);
            } else categories.add(item);
        }


        final CategoryAdapter adapter = new CategoryAdapter(getActivity(), categories, 1);
        TextView tvHeader = (TextView)v.findViewById(ResourceIds.tvFilterCount);
        // The count shown here is the number of filters loaded when the dialog opens.
        tvHeader.setText(String.format(getString(StringResources.selected_filter_count), selectedCategories.size() ));
        lvCategory.setSelector(DrawableRes.selector_listview_item);
        lvCategory.setAdapter(adapter);
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categories directly because the adapter was built on this
                // same list in the same order; each tap flips the flag, the row background and
                // membership in selectedCategories together.
                SyncEntity category = categories.get(position).getValue();
                if(categories.get(position).getSelected()) {
                    categories.get(position).setSelected(false);
                    adapter.setNormalBackground(view);
                    selectedCategories.remove(category);
                } else {
                    categories.get(position).setSelected(true);
                    adapter.setSelectedBackground(view);
                    selectedCategories.add(category);
                }
            }
        });

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setView(v);
        builder.setTitle("Select Filters");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new CategoryFilterDao(getActivity()).replaceFilters(categoryKey, selectedCategories);

                // Tracking
                Bundle params = new Bundle();
                params.putString("category", "map");
                params.putString("map_filter_names", selectedCategories.toString());
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("map_filter_selected", params);

                // callback
                if(listener != null) listener.onFilterDismissed(CategoryFilterDialog.this, categoryKey);
            }
        });
        return builder.create();
    }

    public interface CategoryFilterListener{
        void onFilterDismissed(DialogFragment dialog, int categoryKey);
    }
}
