/*
 * Builds the navigation drawer shared by map-style tab screens. Each subclass supplies only its
 * layout id. onCreateView inflates that layout, installs it as the support toolbar, adds icon and
 * text menu entries loaded from MenuCategoryDao, and wires the fixed menu rows to their activities
 * with analytics events. It also links the drawer to the toolbar through an ActionBarDrawerToggle.
 * The sync row asks the fused location provider for the last location and queues a manual
 * SyncService run. Every time the drawer opens, the last-sync text and stale-data warning are
 * refreshed from StatusDao.
 */
package nz.co.zenteto.app_component.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.Dimens;
import nz.co.zenteto.FontIds;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.Styles;
import nz.co.zenteto.app_component.booking.BookingListActivity;
import nz.co.zenteto.app_component.deals.view.ui.DealClaimedListActivity;
import nz.co.zenteto.app_component.deals.view.ui.DealSettingsDialogFragment;
import nz.co.zenteto.app_component.faq.FaqActivity;
import nz.co.zenteto.app_component.favourite.FavouritesActivity;
import nz.co.zenteto.app_component.map.offline.OfflineMapSettingsActivity;
import nz.co.zenteto.app_component.navigation.tabs.BaseTabFragment;
import nz.co.zenteto.dao.MenuCategoryDao;
import nz.co.zenteto.dao.StatusDao;
import nz.co.zenteto.data_and_sync.entity.MenuCategory;
import nz.co.zenteto.data_and_sync.entity.PollState;
import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.poi.adapter.PoiSearchPresenter;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.IntentUtils;
import nz.co.zenteto.util.TimeUtils;

public abstract class BaseDrawerFragment extends BaseTabFragment implements
        PoiSearchPresenter.PoiSearchView
{

    // UI elements
    protected Toolbar toolbar;
    /**
     * Subclasses may use this; the menu click handlers close it after launching an external
     * intent, and onHiddenChanged closes it.
     */
    protected DrawerLayout drawerLayout;
    /**
     * Kept so onStart can call syncState and keep the toolbar icon in line with the drawer's open
     * or closed state.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Survives across onCreateView calls; the view most recently built or reused there.
     */
    private View rootView;

    // layout inflated as the root view
    protected abstract int getLayoutResId();


    /**
     * The object from getActivity() must be an AppCompatActivity, or this cast throws.
     */
    private void setupToolbar(){
        // Must run before the ActionBarDrawerToggle is built, because the toggle is given this
        // toolbar; onCreateView calls setupToolbar first for that reason.
        this.toolbar = (Toolbar) rootView.findViewById(ResourceIds.tbToolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(this.toolbar);
    }

    /**
     * Adds one ImageView per icon group, each weighted 1/n so the icons share the row width
     * equally: with 4 groups each gets weight 0.25. Tapping an icon launches the group's intent
     * only if createIntent returned one and IntentUtils says it resolves; otherwise a toast is
     * shown.
     */
    private void addSocialMenuIcons(){
        LinearLayout wrapperMenuIcons = (LinearLayout) rootView.findViewById(ResourceIds.wrapperMenuIcons);
        final List<MenuCategory> icons = new MenuCategoryDao(getContext()).getIconGroups();
        for(final MenuCategory category : icons){
            ImageView iconSocial = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(Dimens.icon_size), 1.0f/icons.size()
            );
            iconSocial.setLayoutParams(params);
            iconSocial.setImageResource(category.getSliderIconResId());

            // Color tinting
            iconSocial.getDrawable().mutate();
            iconSocial.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), ColorRes.secondaryColor),
                    PorterDuff.Mode.MULTIPLY );
            iconSocial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = category.createIntent(getContext());
                    // Tracking, launch and drawer close happen only on this path, so a failed tap
                    // records no menu event.
                    if(intent != null && IntentUtils.isIntentResolvable(intent)) {
                        // tracking
                        EventTracker.logMenuItem(getContext(), "menu_tap", category);
                        Bundle params = new Bundle();
                        params.putString("category", "app_general");
                        params.putString("social_name", category.getTrackingName());
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                        mFirebaseAnalytics.logEvent("hamburger_social_tapped", params);
                        // open link
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                    else {
                        Toast toast = Toast.makeText(getActivity(), StringResources.call_not_supported, Toast.LENGTH_LONG);
                        // A text toast has no view from API 30 on.
                        if (toast.getView() != null) toast.getView().setBackgroundColor( Color.RED );
                        toast.show();
                    }
                }
            });
            wrapperMenuIcons.addView(iconSocial);
        }
    }

    /**
     * Unlike the icon row, this container is emptied first, so calling this method again replaces
     * the text entries instead of duplicating them.
     */
    private void addCustomMenuItems(){
        LinearLayout wrapperCustomMenu = (LinearLayout) rootView.findViewById(ResourceIds.wrapperCustomMenu);
        wrapperCustomMenu.removeAllViews();
        List<MenuCategory> customMenuItems = new MenuCategoryDao(getContext()).getTextGroups();
        for(final MenuCategory category : customMenuItems){
            TextView customItem = new TextView(getActivity());
            // The typeface is set after the text appearance so the font here overrides whatever
            // the style sets; setPadding takes raw pixels, so the 16 is not scaled for screen
            // density.
            customItem.setTextAppearance(getActivity(), Styles.CamperMateText_Light);
            customItem.setTypeface(ResourcesCompat.getFont(getActivity(), FontIds.axiforma));
            customItem.setText(category.getTitle());
            customItem.setPadding(16, 16, 16, 16);
            customItem.setGravity(Gravity.CENTER_HORIZONTAL);
            customItem.setAlpha(0.5f);
            customItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = category.createIntent(getContext());
                    if(intent != null && IntentUtils.isIntentResolvable(intent)){
                        // track default event
                        EventTracker.logMenuItem(getContext(), "menu_tap", category);
                        Bundle params = new Bundle();
                        params.putString("category", "app_general");
                        params.putString("item_name", category.getTrackingName());
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                        mFirebaseAnalytics.logEvent("hamburger_nav_item_tapped", params);

                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START);
                    } else {
                        Toast toast = Toast.makeText(getActivity(), StringResources.call_not_supported, Toast.LENGTH_LONG);
                        // A text toast has no view from API 30 on.
                        if (toast.getView() != null) toast.getView().setBackgroundColor( Color.RED );
                        toast.show();
                    }
                }
            });
            wrapperCustomMenu.addView(customItem);
        }
    }

    private void showAppVersion(){
        // The version label stays in its layout state unless the app setting asks for it.
        if (AppSettings.shouldShowVersion()){
            TextView appVersion = (TextView) rootView.findViewById(ResourceIds.appVersionText);
            appVersion.setVisibility(View.VISIBLE);
            appVersion.setText("release4.7.5");
        }
    }

    /**
     * The location may be null, either from the failure path or when getLastLocation has no fix;
     * it is passed on as the CURRENT_LOCATION extra anyway, with the poll reason MANUAL.
     */
    private void startSync(Location myLocation) {
        Intent mSyncIntent = new Intent(getActivity(), SyncService.class);
        mSyncIntent.putExtra("CURRENT_LOCATION", myLocation);
        mSyncIntent.putExtra("POLL_REASON", "MANUAL");
        SyncService.enqueueSync(getActivity(), mSyncIntent);
    }

    /**
     * A SQLException is swallowed and treated like a missing status, so the label shows "NA". The
     * stale-data warning icon is only shown or hidden when a status exists; otherwise it keeps its
     * previous visibility.
     */
    private void updateSyncStatus() {
        PollState status = null;
        try{
            status = new StatusDao(getActivity()).getStatus();
        } catch (SQLException ignored){}
        if(status == null) {
            ((TextView) rootView.findViewById(ResourceIds.tvSyncLast))
                    .setText(String.format(getResources().getString(StringResources.sync_last), "NA" ));
        }
        else{
            ((TextView)rootView.findViewById(ResourceIds.tvSyncLast))
                    .setText(String.format(getResources().getString(StringResources.sync_last), status.getLastSyncTime() ));

            if(SyncService.isDataStale(getContext())) rootView.findViewById(ResourceIds.ivUpdateWarning).setVisibility(View.VISIBLE);
            else rootView.findViewById(ResourceIds.ivUpdateWarning).setVisibility(View.GONE);
        }
    }



    /**
     * Closes the drawer on every hidden-state change, in either direction, so a tab never returns
     * with the drawer still open.
     */
    @Override
    public void onHiddenChanged(boolean isVisibleToUser){
        super.onHiddenChanged(isVisibleToUser);
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-syncs the hamburger or arrow indicator with the drawer's state each time the fragment
        // starts.
        drawerToggle.syncState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // detach a previously created root view from its old parent
        if(this.rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(this.rootView);
        }

        try{
            // attachToRoot is false because the container adds the returned view itself.
            rootView = inflater.inflate(getLayoutResId(), container, false);
        } catch (InflateException ignored){}

        // Order matters: the toolbar must exist before the drawer toggle that references it.
        setupToolbar();
        addSocialMenuIcons();
        showAppVersion();


        // drawer
        drawerLayout = (DrawerLayout) rootView.findViewById(ResourceIds.drawer_layout);
        // The two string ids are the accessibility descriptions the toggle announces when the
        // drawer opens or closes.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                drawerLayout,
                toolbar,
                StringResources.drawer_open,
                StringResources.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Refreshes the last-sync text on every open, so the time shown reflects any sync
                // that finished since the view was built.
                super.onDrawerOpened(drawerView);
                // update text
                updateSyncStatus();
                // track when opened
                Bundle params = new Bundle();
                params.putString("category", "app_general");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("hamburger_nav_opened", params);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Syncs the indicator to the drawer's current state before the toggle starts receiving
        // drawer events.
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);

        View menuOfflineMaps = rootView.findViewById(ResourceIds.menuOfflineMaps);
        // Only visibility depends on the setting; the click listener is attached either way.
        if(!AppSettings.isOfflineMapsEnabled(getContext())) menuOfflineMaps.setVisibility(View.GONE);
        menuOfflineMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show offline options
                // tracking
                Bundle params = new Bundle();
                params.putString("category", "app_general");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("hamburger_nav_offline_tapped", params);
                Intent intent = new Intent(getActivity(), OfflineMapSettingsActivity.class);
                startActivity(intent);
            }
        });

        View menuFavourite = rootView.findViewById(ResourceIds.menuFavourite);
        menuFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tracking
                EventTracker.logEvent(getContext(), "favourite_list_shown");
                Bundle params = new Bundle();
                params.putString("category", "app_general");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("hamburger_nav_favourites_tapped", params);
                // open activity
                Intent intent = new Intent(getActivity(), FavouritesActivity.class);
                startActivity(intent);
            }
        });

        View menuDeals = rootView.findViewById(ResourceIds.menuDeals);
        menuDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tracking
                EventTracker.logEvent(getContext(), "claimed_deal_list_shown");
                Bundle params = new Bundle();
                params.putString("category", "app_general");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("hamburger_mydeals_tapped", params);
                // open activity
                Intent intent = new Intent(getActivity(), DealClaimedListActivity.class);
                startActivity(intent);
            }
        });
        // A deals setting of exactly 0 hides the row; any other value leaves it visible.
        if(AppSettings.getDealsSetting(getContext()) == 0){
            View deals = rootView.findViewById(ResourceIds.menuDeals);
            deals.setVisibility(View.GONE);
        }

        View menuBookings = rootView.findViewById(ResourceIds.menuBooking);
        menuBookings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tracking
                EventTracker.logEvent(getContext(), "claimed_booking_list_shown");
                Bundle params = new Bundle();
                params.putString("category", "app_general");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("hamburger_mybookings_tapped", params);
                // open activity
                Intent intent = new Intent(getActivity(), BookingListActivity.class);
                startActivity(intent);
            }
        });
        // The booking row keeps its click listener but is hidden when booking is disabled.
        if(!AppSettings.isBookingEnabled(getContext())){
            View bookings = rootView.findViewById(ResourceIds.menuBooking);
            bookings.setVisibility(View.GONE);
        }

        rootView.findViewById(ResourceIds.menuSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android O on, the system per-app notification settings screen is opened for
                // this package. Earlier versions show DealSettingsDialogFragment in the activity's
                // fragment manager under the tag "DealSettingsDialog".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // for ver >= Oreo, user can change notification use preference for each app
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    startActivity(intent);
                } else{
                    // start dialog fragment when for older versions,
                    DialogFragment dialog = new DealSettingsDialogFragment();
                    dialog.show(getActivity().getSupportFragmentManager(), "DealSettingsDialog");
                }
            }
        });

        TextView menuFaq = (TextView) rootView.findViewById(ResourceIds.menuFaq);
        // When FAQ is disabled the row is neither made visible nor given a listener, so it keeps
        // whatever visibility the layout declares.
        if(AppSettings.isFaqEnabled(getContext())) {
            menuFaq.setVisibility(View.VISIBLE);
            menuFaq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle params = new Bundle();
                    params.putString("category", "app_general");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                    mFirebaseAnalytics.logEvent("hamburger_FAQ_tapped", params);
                    // open activity
                    Intent intent = new Intent(getActivity(), FaqActivity.class);
                    startActivity(intent);
                }
            });
        }


        // clicking on the logo opens the website
        rootView.findViewById(ResourceIds.geozoneLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.appmaker.example"));
                // Hands the view intent to IntentUtils.startActivityOrWarn rather than calling
                // startActivity directly.
                IntentUtils.startActivityOrWarn(getActivity(), intent);
            }
        });

        // append side menu items with custom items
        addCustomMenuItems();

        // Sync layout
        rootView.findViewById(ResourceIds.syncLayout).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                // start sync
                Task<Location> locationTask = LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation();
                locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location myLocation) {
                        startSync(myLocation);
                    }
                });
                locationTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        startSync(null);
                    }
                });

                // animate button
                ImageView ivSyncIcon = (ImageView) rootView.findViewById(ResourceIds.ivSyncIcon);
                // Two full turns (0 to 720 degrees) around the icon's centre over 2 seconds,
                // played once; the animation is not tied to when the sync finishes.
                RotateAnimation rotate = new RotateAnimation(0f, 720f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(TimeUtils.toMillis(2.0f, TimeUtils.DurationUnit.SECONDS));
                rotate.setRepeatCount(0);
                ivSyncIcon.startAnimation(rotate);
            }
        });
        // Fills the sync text when the view is built, before the drawer has ever been opened.
        updateSyncStatus();

        return rootView;
    }

}
