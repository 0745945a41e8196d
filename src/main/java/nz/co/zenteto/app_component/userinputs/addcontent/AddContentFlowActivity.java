package nz.co.zenteto.app_component.userinputs.addcontent;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncableEntity;
import nz.co.zenteto.dao.UserInputDao;
import nz.co.zenteto.addpoi.AddPoiCategoryFragment;
import nz.co.zenteto.addpoi.AddPoiDetailsFragment;
import nz.co.zenteto.addpoi.AddPoiLocationFragment;
import nz.co.zenteto.photo.AddPhotoFragment;
import nz.co.zenteto.ui.comment.ReviewFragment;
import nz.co.zenteto.addcontent.search.SearchPoiFragment;
import nz.co.zenteto.shoutout.AddShoutoutFragment;

import org.json.JSONException;

public class AddContentFlowActivity extends AppCompatActivity {
    public static String EXTRA_CONTENT_TYPE = "contentType";
    public static String CONTENT_TYPE_COMMENT = "addContentReview";
    public static String reviewPoiContentKey = "addContentReviewPoi";
    public static String CONTENT_TYPE_PHOTO = "addContentPhoto";
    public static String photoPoiContentKey = "addContentPhotoPoi";
    public static String CONTENT_TYPE_POI = "addContentPoi";
    public static String MODE_CHANGE_LOCATION = "addContentLocation";
    public static String MODE_EDIT = "addContentCategory";
    public static String CONTENT_TYPE_SHOUTOUT = "addContentShoutout";

    private TabLayout tabLayout;
    private Fragment currentFragment;

    private String contentType;

    // Keeps the fragments in tab order
    private LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<String, Fragment>();
    private HashMap<String, String> titles = new HashMap<String, String>();

    private SyncItem userInput = new SyncItem();
    private int currentTabIndex = 0;

    private void showTabFragment(TabLayout.Tab tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The tab's key must match a key in fragments; every setup method uses the same string for
        // the tab and for the map entry.
        String key = (String) tab.getTag();
        Fragment fragment = fragments.get(key);

        // Ignore if current fragment showing
        if (fragment != getSupportFragmentManager().findFragmentById(ResourceIds.fragment_container)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Remove every fragment except the one of the selected tab
            for (String k : fragments.keySet()) {
                if (!key.equals(k)) {
                    transaction.remove(fragments.get(k));
                }
            }

            transaction.add(ResourceIds.fragment_container, fragment);

            currentTabIndex = tab.getPosition();
            transaction.commit();
        }
    }

    private void removeCurrentFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(getSupportFragmentManager().findFragmentById(ResourceIds.fragment_container));
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    // Tabs can't be selected by touch; the flow moves on from code only
    private void disableTabTouch() {
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so tapping a tab never changes the
                    // selection.
                    return true;
                }
            });
        }
    }

    private void setupPhotoTab() {
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tab = tabLayout.newTab();
        // The step number and newline put the number on its own line in the label; the shoutout
        // tab has no number as its flow has one step.
        tab.setText("1\n" + getString(StringResources.add_content_tab_photo));
        tab.setTag("tab_photo");
        tabLayout.addTab(tab);

        // Make sure when fragment is restored from savedInstanceState call
        // that a new fragment isn't instantiated. Otherwise put the fragment in the HashMap.
        if (currentFragment == null) {
            fragments.put("tab_photo", new AddPhotoFragment());
        } else {
            // With a single tab, any restored fragment belongs to this tab, so it is reused
            // without a class check.
            fragments.put("tab_photo", currentFragment);
        }
    }

    private void setupSearchPhotoTabs() {
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("1\n" + getString(StringResources.add_content_tab_place));
        tab.setTag("tab_search");
        tabLayout.addTab(tab);

        tabLayout = this.tabLayout;
        tab = tabLayout.newTab();
        tab.setText("2\n" + getString(StringResources.add_content_tab_photo));
        tab.setTag("tab_photo");
        tabLayout.addTab(tab);

        // Make sure when fragment is restored from savedInstanceState call
        // that a new fragment isn't instantiated. Otherwise put the fragment in the HashMap.
        if (currentFragment == null) {
            fragments.put("tab_search", new SearchPoiFragment());
            fragments.put("tab_photo", new AddPhotoFragment());
        } else {
            // The recovered fragment is the one that was showing;
            // create the fragments of the following tabs and add them to the fragments HashMap
            if (currentFragment.getClass() == SearchPoiFragment.class) {
                fragments.put("tab_search", currentFragment);
                fragments.put("tab_photo", new AddPhotoFragment());
            }
            if (currentFragment.getClass() == AddPhotoFragment.class) {
                fragments.put("tab_photo", currentFragment);
            }
        }
    }

    private void setupCategoryTab() {
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("1\n" + getString(StringResources.add_content_tab_categories));
        tab.setTag("tab_category");
        tabLayout.addTab(tab);

        // Make sure when fragment is restored from savedInstanceState call
        // that a new fragment isn't instantiated. Otherwise put the fragment in the HashMap.
        if (currentFragment == null) {
            fragments.put("tab_category", new AddPoiCategoryFragment());
        } else {
            fragments.put("tab_category", currentFragment);
        }
    }

    private void setupLocationTab() {
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("1\n" + getString(StringResources.add_content_tab_location));
        tab.setTag("tab_location");
        tabLayout.addTab(tab);

        // Make sure when fragment is restored from savedInstanceState call
        // that a new fragment isn't instantiated. Otherwise put the fragment in the HashMap.
        if (currentFragment == null) {
            fragments.put("tab_location", new AddPoiLocationFragment());
        } else {
            fragments.put("tab_location", currentFragment);
        }
    }

    private void setupCategoryLocationTabs() {
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("1\n" + getString(StringResources.add_content_tab_categories));
        tab.setTag("tab_category");
        tabLayout.addTab(tab);

        tabLayout = this.tabLayout;
        tab = tabLayout.newTab();
        tab.setText("2\n" + getString(StringResources.add_content_tab_location));
        tab.setTag("tab_location");
        tabLayout.addTab(tab);

        tabLayout = this.tabLayout;
        tab = tabLayout.newTab();
        tab.setText("3\n" + getString(StringResources.details));
        tab.setTag("tab_details");
        tabLayout.addTab(tab);

        // Make sure when fragment is restored from savedInstanceState call
        // that a new fragment isn't instantiated. Otherwise put the fragment in the HashMap.
        if (currentFragment == null) {
            fragments.put("tab_category", new AddPoiCategoryFragment());
            fragments.put("tab_location", new AddPoiLocationFragment());
            fragments.put("tab_details", new AddPoiDetailsFragment());
        } else {
            // The recovered fragment is the one that was showing;
            // create the fragments of the following tabs and add them to the fragments HashMap
            if (currentFragment.getClass() == AddPoiCategoryFragment.class) {
                fragments.put("tab_category", currentFragment);
                fragments.put("tab_location", new AddPoiLocationFragment());
                fragments.put("tab_details", new AddPoiDetailsFragment());
            }
            // A restored later tab puts only its own fragment and those after it; keys of earlier
            // tabs stay absent from fragments.
            if (currentFragment.getClass() == AddPoiLocationFragment.class) {
                fragments.put("tab_location", currentFragment);
                fragments.put("tab_details", new AddPoiDetailsFragment());
            }
            if (currentFragment.getClass() == AddPoiDetailsFragment.class) {
                fragments.put("tab_details", currentFragment);
            }
        }
    }

    private void setupReviewTab() {
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("1\n" + getString(StringResources.add_content_tab_review));
        tab.setTag("tab_review");
        tabLayout.addTab(tab);

        // Make sure when fragment is restored from savedInstanceState call
        // that a new fragment isn't instantiated. Otherwise put the fragment in the HashMap.
        if (currentFragment == null) {
            fragments.put("tab_review", new ReviewFragment());
        } else {
            fragments.put("tab_review", currentFragment);
        }
    }

    private void setupSearchReviewTabs() {
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("1\n" + getString(StringResources.add_content_tab_place));
        tab.setTag("tab_search");
        tabLayout.addTab(tab);

        tabLayout = this.tabLayout;
        tab = tabLayout.newTab();
        tab.setText("2\n" + getString(StringResources.add_content_tab_review));
        tab.setTag("tab_review");
        tabLayout.addTab(tab);

        // Make sure when fragment is restored from savedInstanceState call
        // that a new fragment isn't instantiated. Otherwise put the fragment in the HashMap.
        if (currentFragment == null) {
            fragments.put("tab_search", new SearchPoiFragment());
            fragments.put("tab_review", new ReviewFragment());
        } else {
            // The recovered fragment is the one that was showing;
            // create the fragments of the following tabs and add them to the fragments HashMap
            if (currentFragment.getClass() == SearchPoiFragment.class) {
                fragments.put("tab_search", currentFragment);
                fragments.put("tab_review", new ReviewFragment());
            }
            if (currentFragment.getClass() == ReviewFragment.class) {
                fragments.put("tab_review", currentFragment);
            }
        }
    }

    private void setupShoutoutTab() {
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(getString(StringResources.add_content_shoutout));
        tab.setTag("tab_shoutout");
        tabLayout.addTab(tab);

        // Make sure when fragment is restored from savedInstanceState call
        // that a new fragment isn't instantiated. Otherwise put the fragment in the HashMap.
        if (currentFragment == null) {
            fragments.put("tab_shoutout", new AddShoutoutFragment());
        } else {
            fragments.put("tab_shoutout", currentFragment);
        }
    }

    private void showThanksFragment() {
        tabLayout.setVisibility(View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(getSupportFragmentManager().findFragmentById(ResourceIds.fragment_container));
        transaction.add(ResourceIds.fragment_container, new AddContentThanksFragment());
        transaction.commit();

        // -1 is saved in onSaveInstanceState and tells onCreate to show this screen again instead
        // of rebuilding the tabs.
        currentTabIndex = -1;
    }

    public String getContentType() {
        return contentType;
    }

    public SyncItem getUserInput() {
        return this.userInput;
    }

    /**
     * Moves to the tab after the selected one. A NullPointerException is taken as running past the
     * last tab: the input is stored only when reachedEnd is true, and the thanks screen is shown
     * in both cases.
     */
    public void advanceTab(boolean reachedEnd) {
        try {
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            TabLayout.Tab nextTab = tabLayout.getTabAt(tab.getPosition() + 1);
            nextTab.select();
        } catch (NullPointerException e) {
            if (reachedEnd)
                submitUserInput();

            showThanksFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_add_content_flow);

        if (savedInstanceState != null) {
            // Recover saved values if restoring from savedInstanceState
            userInput = savedInstanceState.getParcelable("userInput");
            // Read the fragment left in the container before any setup method runs, so they reuse
            // it instead of building a new instance and the restored fragment keeps its state.
            currentFragment = getSupportFragmentManager().findFragmentById(ResourceIds.fragment_container);
            currentTabIndex = savedInstanceState.getInt("currentTabIndex");
        }

        tabLayout = (TabLayout) findViewById(ResourceIds.tabLayout);

        // Set up Titles for each content type
        titles.put(CONTENT_TYPE_PHOTO, getString(StringResources.add_content_title_photo));
        titles.put(photoPoiContentKey, getString(StringResources.add_content_title_photo));
        titles.put(CONTENT_TYPE_COMMENT, getString(StringResources.add_content_title_review));
        titles.put(CONTENT_TYPE_POI, getString(StringResources.add_content_title_poi));

        // Category and location flows show an empty title.
        titles.put(MODE_EDIT, "");
        titles.put(MODE_CHANGE_LOCATION, "");
        titles.put(reviewPoiContentKey, getString(StringResources.add_content_title_review));
        titles.put(CONTENT_TYPE_SHOUTOUT, getString(StringResources.add_content_title_shoutout));

        // Set title
        TextView tvTitle = (TextView) findViewById(ResourceIds.tvTitle);
        contentType = getIntent().getStringExtra(EXTRA_CONTENT_TYPE);
        tvTitle.setText(titles.get(contentType));

        // Set up content type tabs
        if (currentTabIndex == -1) {
            showThanksFragment();
        } else {
            // The content type chooses both the SyncItem label and the set of tabs; an unmatched
            // or null type gets neither.
            if (contentType != null) {
                if (contentType.equals(CONTENT_TYPE_PHOTO)) {
                    userInput.setLabel("photo");
                    setupSearchPhotoTabs();
                } else if (contentType.equals(photoPoiContentKey)) {
                    userInput.setLabel("photo");
                    setupPhotoTab();
                } else if (contentType.equals(CONTENT_TYPE_COMMENT)) {
                    userInput.setLabel("comment");
                    setupSearchReviewTabs();
                } else if (contentType.equals(CONTENT_TYPE_POI)) {
                    userInput.setLabel("poi_photo");
                    setupCategoryLocationTabs();
                } else if (contentType.equals(MODE_EDIT)) {
                    userInput.setLabel("problem");
                    setupCategoryTab();
                } else if (contentType.equals(MODE_CHANGE_LOCATION)) {
                    userInput.setLabel("problem");
                    setupLocationTab();
                } else if (contentType.equals(reviewPoiContentKey)) {
                    userInput.setLabel("comment");
                    setupReviewTab();
                } else if (contentType.equals(CONTENT_TYPE_SHOUTOUT)) {
                    userInput.setLabel("shout_out");
                    setupShoutoutTab();
                }
            }

            // Get SyncableEntity if passed and store its poiId and the entity itself on the SyncItem
            SyncableEntity poi = getIntent().getParcelableExtra("poi");
            // This also runs on restore, so the restored payload and local id are replaced by the
            // intent's entity whenever one was passed.
            if (poi != null) {
                userInput.setLocalId(poi.getPoiId());
                userInput.setPayload(poi);
            }

            // Must run after the setup methods, as only tab views that already exist get the
            // touch-consuming listener.
            disableTabTouch();

            // Create listeners for the Tab selection
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // showTabFragment returns early when the tab's fragment is already in the
                    // container, so both callbacks can call it without adding it twice.
                    showTabFragment(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    showTabFragment(tab);
                }
        });

            // Select the current tab
            tabLayout.getTabAt(currentTabIndex).select();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate; currentTabIndex -1 brings back the thanks screen.
        outState.putParcelable("userInput", userInput);
        outState.putInt("currentTabIndex", currentTabIndex);
    }

    public void submitUserInput() {
        try {
            // On JSONException nothing is inserted and callers are not told; advanceTab still
            // shows the thanks screen afterwards.
            userInput.buildJson(this);
            UserInputDao dao = new UserInputDao(this);
            dao.insertEntry(userInput);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Override default behaviour on Restart
    // Note: the user input is reset so the user starts from scratch
    @Override
    public void recreate() {
        // Reset before super.recreate(), which saves instance state, so the new instance starts
        // with an empty SyncItem at tab 0 rather than the old input.
        userInput = new SyncItem();
        // With the container emptied, onCreate finds no fragment to reuse and the setup methods
        // create fresh ones.
        removeCurrentFragment();
        currentTabIndex = 0;
        super.recreate();
    }
}
