/*
 * Walks the user through choosing categories for a place report, using one list that is refilled
 * for up to three screens: a single primary category, then secondary categories, then facilities
 * filtered by the primary category's type. currentCategory holds the current screen. Each Continue
 * tap either moves it on through nextCategory and reloads the list, or, on the last screen that
 * applies, hands the report to savePoiAndAdvance. Every list tap writes the choice straight into
 * the shared ProblemReport and stores it with saveUserInputPoi, so the report, not the list, is
 * the record of what was picked.
 */
package nz.co.zenteto.addpoi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.main_menu.menu.FlaggedValue;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentBaseFragment;
import nz.co.zenteto.dao.CategoryDao;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;

public class AddPoiCategoryFragment extends AddContentBaseFragment {

    /**
     * Screens in the order nextCategory steps through them; NONE follows FACILITIES and wraps back
     * to MAYOR.
     */
    public enum Category {
        MAYOR,
        OTHER,
        FACILITIES,
        NONE
    }

    /**
     * True when the chosen primary category reports isSelectable(); it decides whether the
     * secondary screen is followed by the facilities screen.
     */
    boolean hasDetails;
    /**
     * Set when the user input comment is "problem"; the flow then starts on the secondary screen
     * and the button reads Submit.
     */
    boolean problemReport;

    private CategoryAdapter categoryAdapter;
    /**
     * Rows for the current screen. The field is replaced with a new list on every load, and the
     * item click handler reads rows by position from it, so it must stay in step with what the
     * adapter holds.
     */
    private List<FlaggedValue<SyncEntity>> menuItems = new ArrayList<>();
    private Category currentCategory = Category.MAYOR;
    private TextView headingText;
    private CategoryDao categoryRepository;
    private Button continueButton;
    /**
     * Position in menuItems of the selected primary category, or -1 when none is selected; kept
     * across recreation so the old row can be unselected when another is tapped.
     */
    private int selectedIndex = -1;

    private ProblemReport newPoi;

    /**
     * MAYOR goes to OTHER, OTHER to FACILITIES, FACILITIES to NONE, and NONE back to MAYOR.
     */
    private Category nextCategory() {
        if (currentCategory == Category.MAYOR) {
            return Category.OTHER;
        }
        if (currentCategory == Category.OTHER) {
            return Category.FACILITIES;
        }
        if (currentCategory == Category.FACILITIES) {
            return Category.NONE;
        }
        return Category.MAYOR;
    }

    /**
     * True on the screen whose Continue finishes the step: the secondary screen when the primary
     * category has no details, or the facilities screen. With hasDetails true, MAYOR goes to
     * OTHER, OTHER goes to FACILITIES, and FACILITIES saves; with hasDetails false, OTHER saves.
     */
    private boolean isPickerCategory() {
        return ((currentCategory == Category.OTHER && !hasDetails) || (currentCategory == Category.FACILITIES));
    }

    private void onContinue() {
        if (isPickerCategory()) {
            savePoiAndAdvance(newPoi);
        } else {
            loadCategory();
            updateButtonText();
        }
    }

    /**
     * The new currentCategory must be set first because the heading and populateMenuItems both
     * read it; the adapter is then emptied and refilled with the new rows.
     */
    private void loadCategory() {
        currentCategory = nextCategory();
        updateHeading(currentCategory);
        populateMenuItems(currentCategory);
        categoryAdapter.clear();
        categoryAdapter.addAll(menuItems);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the rows for a screen and marks the ones already chosen in the report. On the primary
     * screen this is the one row equal to the primary category, whose position is also recorded;
     * on the other screens it is every row found in queryCategories.
     */
    private void populateMenuItems(Category category) {
        List<SyncEntity> topLevel = null;
        if (category == Category.MAYOR) {
            topLevel = categoryRepository.getMainCategories();
        } else if (category == Category.OTHER) {
            topLevel = categoryRepository.getSecondaryCategories();
            // The primary category is dropped from the secondary list so it cannot be picked a
            // second time.
            SyncEntity toRemove = null;
            for (SyncEntity cat : topLevel) {
                if (cat.equals(newPoi.getPrimaryCategory(getContext()))) {
                    toRemove = cat;
                    break;
                }
            }
            if (toRemove != null) {
                topLevel.remove(toRemove);
            }
        } else if (category == Category.FACILITIES) {
            // Facilities come from the primary category's type id, so a primary category must
            // already be set.
            topLevel = categoryRepository.getCategoriesForFilter(newPoi.getPrimaryCategory(getContext()).getTypeId());
        }
        menuItems = new ArrayList<>();
        for (SyncEntity cat : topLevel) {
            FlaggedValue<SyncEntity> menuItem = new FlaggedValue<>(cat);
            if (category == Category.MAYOR) {
                if (cat.equals(newPoi.getPrimaryCategory(getContext()))) {
                    menuItem.setSelected(true);
                    selectedIndex = menuItems.size();
                }
            } else {
                for (SyncEntity selected: newPoi.queryCategories(getContext())) {
                    if (cat.equals(selected)) {
                        menuItem.setSelected(true);
                    }
                }
            }
            menuItems.add(menuItem);
        }
    }

    /**
     * Only the primary screen controls Continue, enabling it exactly when a primary category is
     * set; on other screens the button keeps its current state.
     */
    private void updateSubmitState() {
        if (currentCategory == Category.MAYOR) {
            if (newPoi.getPrimaryCategory(getContext()) != null) {
                continueButton.setEnabled(true);
            } else {
                continueButton.setEnabled(false);
            }
        }
    }

    /**
     * The checks run in order and the last match wins, so a problem report always shows Submit.
     */
    private void updateButtonText() {
        if (currentCategory == Category.OTHER || currentCategory == Category.FACILITIES) {
            continueButton.setText(StringResources.continu);
        }
        if (newPoi.queryCategories(getContext()).size() > 0) {
            continueButton.setText(StringResources.continu);
        }
        if (problemReport) {
            continueButton.setText(StringResources.submit);
        }
    }

    private void updateHeading(Category category) {
        String text = "";
        if (category == Category.MAYOR) {
            text = getString(StringResources.select_primary_category);
        } else if (category == Category.OTHER) {
            text = getString(StringResources.select_secondary_category);
        } else if (category == Category.FACILITIES) {
            text = getString(StringResources.facilities);
        }

        headingText.setText(text);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys are read back in onCreateView.
        savedInstanceState.putInt("last_selected_row_index", selectedIndex);
        savedInstanceState.putSerializable("type", currentCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.add_poi_category, container, false);

        // A problem report skips the primary screen; a screen restored from saved state below
        // still takes precedence.
        if (getUserInputComment().equals("problem")) {
            problemReport = true;
            currentCategory = Category.OTHER;
        }

        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("last_selected_row_index");
            currentCategory = (Category) savedInstanceState.get("type");
        }

        headingText = rootView.findViewById(ResourceIds.textViewTitle);
        categoryRepository = new CategoryDao(getActivity());

        ListView listview = (ListView) rootView.findViewById(ResourceIds.listViewCategories);

        // The report comes from the shared user input, and a fresh ProblemReport is used when
        // there is none. hasDetails is derived only for an existing report, whose primary category
        // is expected to be set.
        newPoi = (ProblemReport) getUserInputPoi();
        if (newPoi != null) {
            hasDetails = newPoi.getPrimaryCategory(getContext()).isSelectable();
        } else {
            newPoi = new ProblemReport();
        }

        // The rows must exist before the adapter is built from menuItems.
        populateMenuItems(currentCategory);
        updateHeading(currentCategory);
        categoryAdapter = new CategoryAdapter(getActivity(), menuItems, 1);
        continueButton = (Button) rootView.findViewById(ResourceIds.buttonContinue);
        updateButtonText();
        updateSubmitState();
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });

        listview.setSelector(DrawableRes.selector_listview_item);
        listview.setAdapter(categoryAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SyncEntity category = menuItems.get(position).getValue();

                // On the primary screen, tapping the selected row clears the primary category.
                // Tapping another row selects it, records its isSelectable() in hasDetails and
                // unselects the previous row through selectedIndex.
                if (currentCategory == Category.MAYOR) {
                    if (newPoi.getPrimaryCategory(getContext()) != null && newPoi.getPrimaryCategory(getContext()).equals(category)) {
                        newPoi.setMajorCategory(null);
                        menuItems.get(position).setSelected(false);
                        selectedIndex = -1;
                    } else {
                        menuItems.get(position).setSelected(true);
                        hasDetails = category.isSelectable();
                        newPoi.setMajorCategory(category);
                        if (selectedIndex > -1) {
                            menuItems.get(selectedIndex).setSelected(false);
                        }
                        selectedIndex = position;
                    }
                } else if (currentCategory == Category.OTHER || currentCategory == Category.FACILITIES) {
                    // On the secondary and facilities screens each tap toggles the row and adds or
                    // removes its category in the report's category list.
                    menuItems.get(position).setSelected(!menuItems.get(position).getSelected());
                    if (newPoi.queryCategories(getContext()).contains(category)) {
                        newPoi.queryCategories(getContext()).remove(category);
                    } else {
                        newPoi.queryCategories(getContext()).add(category);
                    }
                }

                // Redraws the list, stores the report so the other steps see the change, then
                // rechecks Continue.
                categoryAdapter.notifyDataSetChanged();
                saveUserInputPoi(newPoi);
                updateSubmitState();
            }
        });

        return rootView;
    }
}
