/*
 * Hosts the bottom navigation. A subclass supplies one fragment per tab id; all of them are added
 * to a single container once and then shown or hidden as tabs are picked, so each tab keeps its
 * fragment alive. onCreate restores that map from saved state on recreation, picks the starting
 * tab from saved state or the launch intent, and handles a one-off "custom_action" from the
 * intent. It then starts the rating dialog, broadcast receiver, keyboard watcher, deals badge and
 * Play in-app update check. The fragments map and shownFragmentId are shared by showFragment,
 * onSaveInstanceState and the suggestion listener.
 */
package nz.co.zenteto.app_component.navigation;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.map.MapFragment;
import nz.co.zenteto.broadcast.ActivityBroadcastHandler;
import nz.co.zenteto.broadcast.BroadcastActions;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedSuggestion;
import nz.co.zenteto.suggestion.SuggestionActions;
import nz.co.zenteto.suggestion.SuggestionDialogFragment;
import nz.co.zenteto.util.DisplayUtils;
import nz.co.zenteto.util.GeoIntents;
import nz.co.zenteto.util.IntentUtils;
import nz.co.zenteto.util.LocaleUtil;

public abstract class BaseBottomNavigationActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Intent extra naming the menu item id of the tab to open, read both in onCreate and in
     * onNewIntent.
     */
    public static String TAB_ID_KEY = "key_tab_id";

    private BottomNavigationView bottomNavigation;
    /**
     * Tab id to fragment. Insertion order decides the order in which attachFragments adds the
     * fragments to the container.
     */
    private LinkedHashMap<Integer, Fragment> fragments = new LinkedHashMap<>();
    /**
     * Set only by showFragment, and saved under "shownFragment" so a recreated activity reopens
     * the same tab.
     */
    private int shownFragmentId;
    private int selectedTabId = ResourceIds.tab_map;
    /**
     * Set in onNewIntent and cleared in onPostResume, so the tab switch runs once the activity has
     * resumed.
     */
    private boolean newIntentReceived = false;
    protected ActivityBroadcastHandler broadcastReceiver;
    private FragmentManager fragmentManager;
    private FirebaseAnalytics analytics;

    /**
     * Request code passed to the update flow. onActivityResult only forwards to super and does not
     * check it.
     */
    private static int UPDATE_REQUEST_CODE = 3;
    private AppUpdateManager appUpdateManager;

    /**
     * Must return the same keys, in the same order, on every call, because on recreation those
     * keys are the lookup names for the saved fragment instances.
     */
    protected abstract LinkedHashMap<Integer, Fragment> createFragments();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_bottom_main);

        analytics = FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics.getInstance().setCustomKey("device_language", LocaleUtil.getLanguageCode(this));

        bottomNavigation = findViewById(ResourceIds.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        fragmentManager = getSupportFragmentManager();

        // On first creation, new fragments are added to the container. On recreation the fragment
        // manager has already restored them, so they are only looked up, which avoids adding a
        // second copy of each tab.
        if (savedInstanceState == null) {
            for (Map.Entry<Integer, Fragment> entry : createFragments().entrySet()) {
                fragments.put(entry.getKey(), entry.getValue());
            }

            attachFragments();

            selectedTabId = ResourceIds.tab_map;
        } else {
            for (Map.Entry<Integer, Fragment> entry : createFragments().entrySet()) {
                // The lookup key is the tab id as a string, the same key onSaveInstanceState uses
                // with putFragment.
                fragments.put(entry.getKey(), fragmentManager.getFragment(savedInstanceState, String.valueOf(entry.getKey())));
            }

            // Restore the shown fragment
            selectedTabId = savedInstanceState.getInt("shownFragment");
        }

        // A tab id in the launch intent takes priority over both the default map tab and the
        // restored tab.
        if (getIntent().hasExtra(TAB_ID_KEY)) {
            selectedTabId = getIntent().getIntExtra(TAB_ID_KEY, selectedTabId);
        }

        // check if intent contains web link
        if (savedInstanceState == null && getIntent().hasExtra("custom_action")){
            // Only on first creation, so recreating the activity does not reopen the link.
            // NEW_TASK is set on the view intent, and startActivityOrWarn handles the launch.
            if (getIntent().getStringExtra("custom_action").equals("web")){
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        GeoIntents.webUri(getIntent().getExtras().getString("url"))
                );
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtils.startActivityOrWarn(this, intent);
            }
            // Any failure while reading or showing the suggestion is swallowed, so a bad extra
            // cannot stop the activity from starting.
            if (getIntent().getStringExtra("custom_action").equals("suggestion")){
                try {
                    Suggestion suggestion = getIntent().getParcelableExtra("suggestion");
                    LocalizedSuggestion localizedSuggestion = new LocalizedSuggestion(this,suggestion);
                    // With a localized description, the user first sees it in a dialog; without
                    // one, the suggestion's action is opened directly.
                    if (!localizedSuggestion.getLocalizedDescription().isEmpty()) {
                        SuggestionDialogFragment suggestionDialogFragment =
                                SuggestionDialogFragment.newInstance(suggestion);
                        suggestionDialogFragment.show(fragmentManager, "SuggestionDialog");
                    }
                    else {
                        SuggestionActions.openSuggestion(this, suggestion);
                    }
                }
                catch (Exception ignore){}
            }

        }



        // Selecting the menu item goes through the listener registered above, which calls
        // showFragment and so makes the chosen fragment visible.
        selectTab(selectedTabId);

        showRatingDialog();

        registerBroadcastReceiver();

        hideNavOnKeyboard();

        // Run at startup so the deals tab shows its count before any tab is touched or any deal
        // broadcast arrives.
        updateDealsBadge();

        // Last in onCreate. onResume checks appUpdateManager for null because it is only created
        // here.
        checkForAppUpdate();
    }

    /**
     * Attaches all fragments
     */
    private void attachFragments() {
        // All fragments are added in one transaction. showFragment then hides every one except the
        // selected tab.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        for (Fragment fragment : fragments.values()) {
            transaction.add(ResourceIds.fragment_container, fragment);
        }

        transaction.commit();

        // Ensure the transaction has been applied
        fragmentManager.executePendingTransactions();
    }


    /**
     * Reacts to progress of a flexible update. Once the download finishes, the user is offered the
     * install snackbar; after installation the listener removes itself. Any other status is only
     * logged.
     */
    InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED){
                showInstallSnackbar();
            } else if (state.installStatus() == InstallStatus.INSTALLED){
                if (appUpdateManager != null){
                    appUpdateManager.unregisterListener(installStateListener);
                }
            } else {
                Log.i("SuperBottomNavigationAc", "InstallStateUpdatedListener: state: " + state.installStatus());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the install listener so the update manager no longer calls back into a destroyed
        // activity.
        if (appUpdateManager != null){
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Registers the install listener before querying update info, so a download started by this
     * flow reports back through it.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(installStateListener);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Starts the flexible update only when Play reports an update and allows the
                // flexible type. If an earlier download is already finished, the install snackbar
                // is shown again instead.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                    // Request the update.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                BaseBottomNavigationActivity.this,
                                UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if(appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                    showInstallSnackbar();
                } else {
                    Log.e("SuperBottomNavigationAc", "checkForAppUpdateAvailability: something else");
                }
            }
        });
    }

    /**
     * Shown with LENGTH_INDEFINITE, so it stays until the user acts. Its action asks the update
     * manager to install the downloaded update.
     */
    private void showInstallSnackbar(){
        // If the update is downloaded but not installed,
        // notify the user to complete the update.
        Snackbar snackbar = Snackbar.make(
                findViewById(ResourceIds.fragment_container),
                "New app is ready!",
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(
            "Install",
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appUpdateManager != null){
                        appUpdateManager.completeUpdate();
                    }
                }
            });
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, ColorRes.action_green));
        snackbar.setActionTextColor(ContextCompat.getColor(this, ColorRes.text_dark));
        snackbar.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true tells the view to mark the item as selected. The badge is refreshed on
        // every tab change.
        showFragment(item.getItemId());

        updateDealsBadge();

        return true;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        newIntentReceived = true;
        // Only records the tab. Without TAB_ID_KEY, the current selectedTabId is kept, so
        // selecting it again changes nothing.
        selectedTabId = intent.getIntExtra(TAB_ID_KEY, selectedTabId);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The tab from onNewIntent is applied here, after the activity has resumed, rather than in
        // onNewIntent itself.
        if (newIntentReceived) {
            selectTab(selectedTabId);
            newIntentReceived = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (appUpdateManager != null){
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // Resumes an update flow that Play reports as developer-triggered and still in
                    // progress, for example after the user left the app during it.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    BaseBottomNavigationActivity.this,
                                    UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save shown fragment
        savedInstanceState.putInt("shownFragment", shownFragmentId);

        // Each fragment reference is stored under its tab id as a string, the key onCreate reads
        // back. putFragment needs every fragment to be in the fragment manager, which
        // attachFragments ensures.
        for (Map.Entry<Integer, Fragment> entry : fragments.entrySet()) {
            fragmentManager.putFragment(savedInstanceState, String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Goes through the navigation view rather than straight to showFragment, so the highlighted
     * item and the shown fragment stay in sync.
     */
    public void selectTab(int id) {
        bottomNavigation.setSelectedItemId(id);
    }

    /**
     * Show the selected fragment
     *
     * @param id The fragment id
     */
    public void showFragment(int id) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Hide all fragments, except selected
        for (int fragmentId : fragments.keySet()) {
            // If id is not a key of the map, every fragment is hidden and shownFragmentId keeps
            // its old value.
            if (fragmentId == id) {
                transaction.show(fragments.get(fragmentId));
                shownFragmentId = fragmentId;
            } else {
               transaction.hide(fragments.get(fragmentId));
            }
        }

        transaction.commit();
    }

    /**
     * Hide BottomNavigation when the keyboard is shown
     */
    public void hideNavOnKeyboard(){
        final View rootView = findViewById(ResourceIds.rootView);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the window's root height and this view's height is treated as
                // the keyboard. For example, a 2000 px window around a 1200 px view gives 800 px;
                // at density 2, 200 dp is 400 px, so the navigation bar is hidden.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > DisplayUtils.dpToPx(BaseBottomNavigationActivity.this,200.0F)) {
                    bottomNavigation.setVisibility(View.GONE);
                }
                else {
                    bottomNavigation.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds and shows the rating dialog
     */
    protected void showRatingDialog(){
        RatingDialog.Builder builder = new RatingDialog.Builder(this);
        builder.threshold(3.0F);
        builder.session(20);
        builder.ratingBarColor(ColorRes.primaryLightColor);
        builder.title(getString(StringResources.rating_message));
        // Text submitted through the rating form is logged to analytics as a "feedback" event
        // under "feedback_text".
        builder.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(final String feedback) {
                Bundle bundle = new Bundle();  // log feedback to firebase analytics
                bundle.putString("feedback_text", feedback);
                analytics.logEvent("feedback", bundle);
            }
        });
        builder.build().show();
    }

    /**
     * register all needed broadcast receivers
     */
    protected void registerBroadcastReceiver(){
        // Deal broadcasts refresh the badge. Suggestion broadcasts are passed to the fragment
        // under the map tab, which must be a MapFragment or the cast fails.
        broadcastReceiver = new ActivityBroadcastHandler(
            this,
            null,
            new ActivityBroadcastHandler.ActionListener() {
                @Override
                public void onAction(String action) {
                    if (action.equals(BroadcastActions.DEAL_ACTION)){
                        updateDealsBadge();
                    }
                    if (action.equals(BroadcastActions.RECOMMENDATION_ACTION)){
                    }
                }
            },
            new ActivityBroadcastHandler.SuggestionListener() {
                @Override
                public void onSuggestion(Suggestion suggestion) {
                    MapFragment mapFragment = (MapFragment) fragments.get(ResourceIds.tab_map);
                    mapFragment.showSuggestion(suggestion);
                }
            }
        );
        broadcastReceiver.register();
    }

    /**
     * updates deal button and updates a badge on this button
     */
    protected void updateDealsBadge(){
        // The badge number is the claimed-in-range count, and its colour depends on whether any
        // deals are unseen. For example, 2 claimed and 1 unseen gives "2" on the secondary dark
        // colour; 2 claimed and 0 unseen gives "2" on the disabled colour.
        int claimedDeals = new DealDao(this).countClaimedInRange();
        int unseenDeals = new DealDao(this).countUnseen();

        // With no claimed deals, the badge is removed whatever the unseen count.
        if (claimedDeals == 0){
            bottomNavigation.removeBadge(ResourceIds.tab_deals);
        }
        else {
            bottomNavigation.getOrCreateBadge(ResourceIds.tab_deals);
            BadgeDrawable badgeDrawable = bottomNavigation.getBadge(ResourceIds.tab_deals);
            badgeDrawable.setNumber(claimedDeals);
            if (unseenDeals > 0){
                badgeDrawable.setBackgroundColor(ContextCompat.getColor(
                        this,
                        ColorRes.secondaryDarkColor)
                );
            }
            else {
                badgeDrawable.setBackgroundColor(ContextCompat.getColor(
                        this,
                        ColorRes.disabled));

            }
        }
    }
}
