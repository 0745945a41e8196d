/*
 * Shows the profile screen for one point of interest, looked up by the "poiId" intent extra.
 * onCreate loads the record through PoiDao2, logs analytics, and asks the subclass for the header
 * pager content. It then fills in the header image, ribbon, category icon, distance and featured
 * badge, and starts a LoadImagesTask whose result comes back through onImagesLoaded. Each page
 * change schedules a delayed analytics event on a Timer that onPageSelected and onDestroy both
 * cancel. The options menu toggles the favourite through FavouriteDao and keeps the menu item's
 * title and icon in step with the stored state.
 */
package nz.co.zenteto.app_component.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.FontIds;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.NavIds;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.main_menu.menu.HTMLContentMenuActivity;
import nz.co.zenteto.app_component.profile.booking.ui.PoiBookingFragment;
import nz.co.zenteto.app_component.profile.comment.CommentListFragment;
import nz.co.zenteto.app_component.profile.details.PoiActionsFragment;
import nz.co.zenteto.app_component.profile.gallery.GalleryImage;
import nz.co.zenteto.app_component.profile.gallery.GalleryPagerAdapter;
import nz.co.zenteto.app_component.profile.gallery.ImageGalleryActivity;
import nz.co.zenteto.app_component.profile.gallery.LoadImagesTask;
import nz.co.zenteto.app_component.profile.tripadvisor.TripAdvisorFragment;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentFlowActivity;
import nz.co.zenteto.dao.FavouriteDao;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.data_and_sync.entity.Favourite;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.localized.DistanceFormatter;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedTitle;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.ui.ContentPagerAdapter;
import nz.co.zenteto.ui.MessageDialogFragment;
import nz.co.zenteto.ui.ParallaxHeaderPagerActivity;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.GeoIntents;
import nz.co.zenteto.util.JsonUtil;
import nz.co.zenteto.util.LocaleUtil;
import nz.co.zenteto.util.result.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide only the header pager adapter through createHeaderFragment. The activity
 * registers itself as the listener that receives gallery image results.
 */
public abstract class PoiProfileActivity extends ParallaxHeaderPagerActivity implements LoadImagesTask.ImagesListener {
    /**
     * Set once in onCreate from the DAO lookup. If no record is found it stays null, and onCreate
     * shows only the error dialog without setting up any of the profile views.
     */
    protected PointOfInterest poi;
    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can swap the title and icon right
     * after toggling the favourite.
     */
    private MenuItem favouriteMenuItem;
    private FavouriteDao favourites;
    protected LinearLayout customInfoLayout;
    /**
     * A cancelled Timer cannot schedule again, so onPageSelected replaces this field after
     * cancelling it. onDestroy cancels whichever instance is current.
     */
    private Timer timer = new Timer();
    private ProgressBar progressBar;

    /**
     * With a null or empty list nothing changes and the static header image stays. With images,
     * the swipeable pager replaces the header image.
     */
    @Override
    public void onImagesLoaded(Result<List<GalleryImage>> result) {
        if (result.getValue() != null && result.getValue().size() > 0) {
            final ViewPager vp = (ViewPager) findViewById(ResourceIds.imagePager);
            vp.setVisibility(View.VISIBLE);
            vp.setAdapter( new GalleryPagerAdapter(this, result.getValue(), GalleryPagerAdapter.MODE_CROP));
            headerImage.setVisibility( View.GONE);

            // The dot indicator is attached only for two or more images, so a single image shows
            // no dots.
            if (result.getValue().size() > 1) {
                final CirclePageIndicator tl = (CirclePageIndicator) findViewById(ResourceIds.indicator);
                tl.setViewPager(vp);
            }

            // The gallery button becomes visible only here, so it appears only after at least one
            // image has loaded.
            findViewById(ResourceIds.btGallery).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.btGallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    EventTracker.logEventWithPoi(PoiProfileActivity.this,"photos_shown", null,poi.getPoiId2(),null);
                    // firebase analytics
                    Bundle bundle =new Bundle();
                    bundle.putString("category","poi");
                    bundle.putLong("poi_id",poi.getPoiId2());
                    bundle.putString("poi_name",poi.getName());
                    bundle.putString("poi_category_name",poi.getPrimaryCategory(PoiProfileActivity.this).getDisplayPath());
                    FirebaseAnalytics.getInstance(PoiProfileActivity.this).logEvent("poi_photos_opened", bundle);

                    Intent i = new Intent(PoiProfileActivity.this, ImageGalleryActivity.class);
                    // putParcelableArrayListExtra needs an ArrayList, so the loaded list is copied
                    // into one before it is handed to the gallery screen.
                    i.putParcelableArrayListExtra("IMAGES", new ArrayList<GalleryImage> (result.getValue()));
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Maps the selected page's fragment class to a tracker name and an analytics event. A class
     * not listed here leaves pageEvent null and eventName "unknown". Cancelling the previous timer
     * first means a quick swipe logs only the page that stays selected: moving from page 1 to page
     * 2 within 500 ms drops page 1's pending event.
     */
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        String eventName = "unknown";
        String pageEvent = null;
        Class cls = getPageClass( position);
        timer.cancel();
        timer.purge();
        if (cls == PoiActionsFragment.class) {
            pageEvent = "details_shown";
            eventName = "poi_details_opened";
        } else if (cls == PoiBookingFragment.class) {
            pageEvent = "booking_shown";
            eventName = "poi_profile_book_availability_tapped";
        } else if (cls == CommentListFragment.class) {
            pageEvent = "comments_shown";
            eventName = "poi_profile_comments_opened";
        } else if (cls == TripAdvisorFragment.class) {
            pageEvent = "trip_advisor_shown";
            eventName = "poi_profile_tripadvisor_opened";
        }
        final String pageEventName = pageEvent;
        final String eventNameFinal = eventName;
        // A fresh Timer is needed because the one cancelled above can no longer accept tasks.
        timer = new Timer();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, one second after selection, and reads poi
                // at that moment.
                DistanceFormatter df = new DistanceFormatter(PoiProfileActivity.this, poi);
                EventTracker.logEventWithPoi(PoiProfileActivity.this,pageEventName,null,poi.getPoiId2(), df.resolveLanguage());

                // firebase analytics
                Bundle bundle =new Bundle();
                bundle.putString("category","poi");
                bundle.putLong("poi_id",poi.getPoiId2());
                bundle.putString("poi_name",poi.getName());
                bundle.putString("poi_category_name",poi.getPrimaryCategory(PoiProfileActivity.this).getDisplayPath());
                // Only the booking event carries source "internal".
                if (eventNameFinal.equals("poi_profile_book_availability_tapped")) bundle.putString("source","internal");
                FirebaseAnalytics.getInstance(PoiProfileActivity.this).logEvent(eventNameFinal, bundle);
            }
        };

        timer.schedule(t, 1000);
    }

    /**
     * Pops a fragment off the back stack first, and leaves the activity only when the stack is
     * empty.
     */
    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            Log.i("MainActivity", "popping backstack");
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class sets up toolbar, headerImage,
        // pager and maxTranslation against this layout. They are used only after the call returns.
        setContentView(LayoutRes.activity_poi_details);

        super.onCreate( savedInstanceState);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final View toolbarIcon = toolbar.findViewById(ResourceIds.toolbarIcon);
        toolbarIcon.setVisibility(View.GONE);

        final TextView tv = (TextView) toolbar.findViewById(ResourceIds.toolbarTitle);
        tv.setText("");

        // Tints the up arrow white. Any failure is swallowed and leaves the default indicator in
        // place.
        try {
            final Drawable upArrow = ContextCompat.getDrawable(this, DrawableRes.abc_ic_ab_back_material);
            upArrow.setColorFilter(getResources().getColor(ColorRes.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Exception e) {
        }

        // Defaults to 0 when the intent has no "poiId" extra.
        final Long poiId = getIntent().getLongExtra( "poiId", 0l);

        favourites = new FavouriteDao( this);

        final PoiDao2 poiDao = new PoiDao2( this);
        poi = poiDao.getPoi( poiId);

        if (poi != null) {
            final SyncEntity mainCategory = poi.getPrimaryCategory( this);
            final DistanceFormatter df = new DistanceFormatter( this, poi);
            // A map origin logs an extra marker-tapped event on top of the profile-shown event
            // below.
            if (getIntent().getStringExtra("origin").equals("map")) {
                // firebase analytics
                Bundle bundle =new Bundle();
                bundle.putString("category","map");
                bundle.putLong("poi_id",poi.getPoiId2());
                bundle.putString("poi_name",poi.getName());
                bundle.putString("poi_category_name",poi.getPrimaryCategory(this).getDisplayPath());
                bundle.putString("poi_address", poi.getAddress());
                bundle.putString("poi_location", poi.getLocality());
                FirebaseAnalytics.getInstance(this).logEvent("map_poi_marker_tapped", bundle);
            }
            // The origin extra is passed as the tracker's source argument, and the language comes
            // from the DistanceFormatter.
            EventTracker.logEventWithPoi(PoiProfileActivity.this,"poi_profile_shown",getIntent().getStringExtra("origin"),poi.getPoiId2(), df.resolveLanguage());

            // firebase analytics
            Bundle bundle =new Bundle();
            bundle.putString("category","poi");
            bundle.putLong("poi_id",poi.getPoiId2());
            bundle.putString("poi_name",poi.getName());
            bundle.putString("poi_category_name",poi.getPrimaryCategory(this).getDisplayPath());
            bundle.putString("poi_address", poi.getAddress());
            bundle.putString("poi_location", poi.getLocality());
            FirebaseAnalytics.getInstance(this).logEvent("poi_profile_shown", bundle);

            // The subclass's adapter is created here, before any page selection can fire.
            setupPager( createHeaderFragment());
            setHeaderTitle( poi.getName());

            // A non-empty image field loads the sized URL through Glide. Otherwise the primary
            // category's icon is shown.
            if (!poi.getImage().isEmpty()) {
                Glide.with( this).load(poi.getSizedImageUrl()).into(headerImage);
            } else {
                headerImage.setImageResource(mainCategory.getCategoryIcon());
            }
            customInfoLayout = (LinearLayout) findViewById(ResourceIds.tvCustomInfo);

            // The fine-guarantee badge appears only when the primary category is a special type
            // and the app setting is on. Tapping it opens the HTML content screen.
            if (mainCategory.isSpecialType() && AppSettings.hasCampingFineGuarantee( this)) {
                findViewById(ResourceIds.ivFineGuarantee).setVisibility(View.VISIBLE);
                findViewById(ResourceIds.ivFineGuarantee).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent( PoiProfileActivity.this, HTMLContentMenuActivity.class);
                        intent.putExtra( "html_content", StringResources.camping_find_guarantee);
                        startActivity( intent);
                    }
                });
            }

            final TextView ribbon = (TextView) findViewById(ResourceIds.tvRibbonText);
            // The ribbon text and the icon colour come from the best category, while the icon
            // image itself comes from the primary category.
            final SyncEntity bestCategory = poi.getBestCategory( this);
            ribbon.setText( new LocalizedTitle( this, bestCategory).getLocalizedDescription());
            ribbon.setTypeface( ResourcesCompat.getFont( this, FontIds.axiforma));

            // main category icon
            final ImageView mainCategroyIcon = (ImageView) findViewById(ResourceIds.ivMainCategroyIcon);
            mainCategroyIcon.setImageResource( mainCategory.getMenuIconResource());
            // getCurrent returns the background's active state drawable, which is then recoloured
            // in place.
            final GradientDrawable iconBackground = (GradientDrawable) mainCategroyIcon.getBackground().getCurrent();

            // The colour string goes through Color.parseColor, for example "#FF0000". A null or
            // empty value falls back to text_dark_secondary.
            if (bestCategory.getMajorColor() != null && !bestCategory.getMajorColor().isEmpty()) {
                iconBackground.setColor(Color.parseColor(bestCategory.getMajorColor()));
            } else {
                iconBackground.setColor(getResources().getColor(ColorRes.text_dark_secondary));
            }

            final TextView tvDistange = (TextView) findViewById(ResourceIds.tvDistance);
            // Distance is first formatted with a null location, then rewritten when the fused
            // provider returns the last known location. That location may itself be null.
            tvDistange.setText(df.formatDistance(null));
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location l) {
                    ((TextView) findViewById(ResourceIds.tvDistance)).setText(df.formatDistance(l));
                }
            });
            tvDistange.setTypeface( ResourcesCompat.getFont( this, FontIds.axiforma));

            // Gallery images are requested only when the poi's category does not match the
            // setting. Otherwise onImagesLoaded is never called and the gallery button stays
            // hidden.
            if (!poi.isCategoryMatchingSetting( PoiProfileActivity.this)) {
                new LoadImagesTask( this, this).execute( poi.getPoiId2());
            }

            progressBar = (ProgressBar) findViewById(ResourceIds.progressBar);
            progressBar.setVisibility( View.GONE);

            ((FloatingActionButton) findViewById(ResourceIds.btAddPhoto)).getDrawable()
                .setColorFilter(ContextCompat.getColor(this, ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);

            // Despite its id, this button logs a directions event and opens a maps view of the
            // poi's coordinates.
            findViewById(ResourceIds.btAddPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        EventTracker.logEventWithPoi(PoiProfileActivity.this, "profile_directions", null,  poi.getPoiId2(),null);

                        // firebase analytics
                        Bundle bundle =new Bundle();
                        bundle.putString("category","poi");
                        bundle.putLong("poi_id",poi.getPoiId2());
                        bundle.putString("poi_name",poi.getName());
                        bundle.putString("poi_category_name",poi.getPrimaryCategory(PoiProfileActivity.this).getDisplayPath());
                        FirebaseAnalytics.getInstance(PoiProfileActivity.this).logEvent("poi_profile_directions_opened", bundle);

                        final Intent intent = new Intent(Intent.ACTION_VIEW, GeoIntents.buildDirectionsUri(poi.getLatitude(), poi.getLongitude(), poi.getName()));
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // Shown when no installed app can handle the directions URI.
                        Toast toast = Toast.makeText(PoiProfileActivity.this, "Can't open directions. No maps application found.", Toast.LENGTH_LONG);

                        final View toastView = toast.getView();
                        // A text toast has no view from targetSdk 30 on.
                        if (toastView != null) toastView.setBackgroundColor( getResources().getColor( ColorRes.warning_light));

                        toast.show();
                    }
                    }
            });

            // Reduces the parallax limit by 50 dp in pixels. At a density of 3.0 that is 150 px.
            maxTranslation -= TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

            if (poi.isFeatured())
                findViewById(ResourceIds.tvFeatured).setVisibility(View.VISIBLE);
            else
                findViewById(ResourceIds.tvFeatured).setVisibility(View.GONE);

        } else {
            // Reached when the DAO returns null, and then nothing else on the screen is populated.
            MessageDialogFragment.showMessageDialog(getSupportFragmentManager() , "Error", "Can't find requested point of interest");
        }
    }

    /**
     * The favourite item's title and icon reflect the stored state each time the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(NavIds.profile, menu);
        favouriteMenuItem = menu.findItem(ResourceIds.menuAddFavourite);
        if (favourites.isFavourite( poi)) {
            favouriteMenuItem.setTitle( "Remove Favourite");
            favouriteMenuItem.setIcon( DrawableRes.menu_icon_21001);
        } else {
            favouriteMenuItem.setTitle("Add Favourite");
            favouriteMenuItem.setIcon( DrawableRes.menu_icon_21000);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        timer.cancel();
        timer.purge();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event counts, so holding the key does not pop repeatedly. It
        // goes through onBackPressed so the back stack rule applies.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The analytics bundle is built before the branch because the add and remove events share it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.menuAddFavourite) {
            // firebase analytics
            Bundle bundle =new Bundle();
            bundle.putString("category","poi");
            bundle.putLong("poi_id",poi.getPoiId2());
            bundle.putString("poi_name",poi.getName());
            bundle.putString("poi_category_name",poi.getPrimaryCategory(this).getDisplayPath());

            if (favourites.isFavourite( poi)) {
                // The stored Favourite row is looked up by poi id so the matching record is
                // deleted.
                favourites.delete( favourites.findByPoiId( poi.getPoiId2()));
                favouriteMenuItem.setTitle("Add Favourite");
                favouriteMenuItem.setIcon( DrawableRes.menu_icon_21000);
                EventTracker.logEventWithPoi( this, "unfavourite", "profile", poi.getPoiId2(), "");

                // firebase analytics
                FirebaseAnalytics.getInstance(this).logEvent("poi_profile_remove_favorite", bundle);
            } else {
                // The new favourite is stamped with the current time.
                favourites.insert( new Favourite(poi, new Date()));
                favouriteMenuItem.setTitle("Remove Favourite");
                favouriteMenuItem.setIcon( DrawableRes.menu_icon_21001);
                EventTracker.logEventWithPoi( this, "favourite", "profile", poi.getPoiId2(), "");

                // firebase analytics
                FirebaseAnalytics.getInstance(this).logEvent("poi_profile_add_favorite", bundle);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Home pops a fragment when the back stack has one. With an empty stack it falls
            // through to super.
            final FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return true;
            }
        } else if (item.getItemId() == ResourceIds.add_photo) {
            // firebase analytics
            Bundle bundle = new Bundle();
            bundle.putString("category", "poi");
            bundle.putLong("poi_id", poi.getPoiId2());
            bundle.putString("poi_name", poi.getName());
            bundle.putString("poi_category_name", poi.getPrimaryCategory(this).getDisplayPath());
            FirebaseAnalytics.getInstance(this).logEvent("poi_profile_add_photo", bundle);

            // The poi id reaches the add-content flow wrapped in a ProblemReport under the "poi"
            // extra, with the photo content type.
            Intent intent = new Intent(this, AddContentFlowActivity.class);

            ProblemReport problemReport = new ProblemReport(poi.getPoiId2());

            intent.putExtra("poi", problemReport);
            intent.putExtra(AddContentFlowActivity.EXTRA_CONTENT_TYPE, AddContentFlowActivity.photoPoiContentKey);
            startActivity(intent);
        }

        // Every branch except a successful home pop ends here and returns the superclass result,
        // including after a favourite toggle.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only delegates to the base class and restores no state of its own.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only delegates to the base class and saves no state of its own, so poi is reloaded from the
     * intent on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called once from onCreate after the poi loads. The returned adapter fills the header pager.
     */
    protected abstract ContentPagerAdapter createHeaderFragment();

    /**
     * Adds one italic, centred text row to customInfoLayout for a category whose custom data has
     * "set_display", and does nothing otherwise. Each call appends another row. customInfoLayout
     * is assigned in onCreate only when the poi was found.
     */
    public void addSetDisplayRow(SyncEntity displayTypeCategory) {
        final JSONObject syncAction = displayTypeCategory.getCustomData();

        if (syncAction.has("set_display")) {
            try {
                // Prefers the key "set_display" plus LocaleUtil's suffix. If that is missing or
                // empty, it falls back to the plain "set_display" value.
                String localized = JsonUtil.optString(syncAction, "set_display"+LocaleUtil.getLocaleSuffix( this));

                if (localized == null || localized.isEmpty())
                    localized = syncAction.getString("set_display");

                final TextView textView = new TextView(this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTypeface( ResourcesCompat.getFont( this, FontIds.axiforma), Typeface.ITALIC);
                textView.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                textView.setText(localized);

                // A category whose menu icon id is 159 gets the warning colour. Every other
                // category uses text_dark.
                if (displayTypeCategory.getMenuIconId() == 159) {
                    textView.setTextColor(getResources().getColor( ColorRes.warning));
                } else {
                    textView.setTextColor(getResources().getColor(ColorRes.text_dark));
                }

                customInfoLayout.addView(textView);
                customInfoLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                // On a JSON failure the stack trace is printed, no row is added, and the layout's
                // visibility is left unchanged.
                e.printStackTrace();
            }
        }

    }

    /**
     * Scrolls the header pager to the given index with animation. This is the public entry point
     * for switching pages.
     */
    public void setCurrentPage(int index) {
        pager.setCurrentItem(index, true);
    }
}
