/*
 * Builds the scrolling details tab of a point-of-interest profile from the PointOfInterest parcel
 * passed in the fragment arguments. onAttach captures the host as a HeaderScrollListener, onCreate
 * reads the page position and poi, and onCreateView inflates the layout, fills or hides each
 * section depending on which poi fields are empty, and starts background work: driveway and spot
 * availability tasks, plus a last-known-location lookup. Those results arrive later in onLoaded,
 * parkingAvailabilityCallback and showNearbyPois, which all write into the shared rootView and
 * availabilityButton. Subclasses supply openDirections and styleButton, and each scroll is
 * forwarded to the host together with this page's position.
 */
package nz.co.zenteto.app_component.profile.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.takeiteasy.materialexpansionpanel.panel.MaterialExpansionPanelView;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.movement.MovementMethodPlugin;

import java.util.List;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.addcontent.report.ReportProblemDialog;
import nz.co.zenteto.addcontent.report.TellUsMoreDialog;
import nz.co.zenteto.app_component.deals.details.DealActivity;
import nz.co.zenteto.app_component.deals.view.ui.PoiDealListActivity;
import nz.co.zenteto.app_component.profile.PoiProfileActivity;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_component.profile.availability.SpotAvailabilityTask;
import nz.co.zenteto.app_component.profile.driveway.AvailabilityDay;
import nz.co.zenteto.app_component.profile.driveway.DrivewayAvailabilityTask;
import nz.co.zenteto.app_component.profile.driveway.ParkingAvailabilityView;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.localized.DistanceFormatter;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedTitle;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.ui.HeaderScrollListener;
import nz.co.zenteto.ui.NotifyingScrollView;
import nz.co.zenteto.ui.ScrollablePage;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.CountryCodes;
import nz.co.zenteto.util.CypherException;
import nz.co.zenteto.util.DrawableTinter;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.GeoIntents;
import nz.co.zenteto.util.IntentUtils;
import nz.co.zenteto.util.LocaleUtil;
import nz.co.zenteto.util.PhoneNumber;
import nz.co.zenteto.util.result.Result;

/**
 * POI profiles and details page
 */
public abstract class PoiDetailsFragment extends Fragment implements NotifyingScrollView.OnScrollChangedListener,ScrollablePage, DrivewayAvailabilityTask.Callback{

    /**
     * Set once in onCreate; click handlers read it at tap time, so they always see this field's
     * current value rather than a copy taken at bind time.
     */
    protected PointOfInterest poi;
    /**
     * Assigned in onCreateView; until then setHeaderOffset drops offsets, and onActivityCreated
     * relies on it being set.
     */
    protected NotifyingScrollView scrollView;
    /**
     * The host activity cast in onAttach; onCreateView reads its header view's height and
     * translation, and onScrolled forwards every scroll to it.
     */
    protected HeaderScrollListener scrollTabListener;
    /**
     * This page's index from the arguments, passed unchanged with each scroll forwarded to the
     * host.
     */
    protected int position;
    /**
     * Shared by onCreateView and both availability callbacks, which retitle, restyle or hide it
     * depending on their results.
     */
    private Button availabilityButton;
    /**
     * Inflated in onCreateView; the availability callbacks, showNearbyPois and bindContactButtons
     * look up views in it, so they depend on onCreateView having run first.
     */
    private View rootView;
    /**
     * Stored in onAttach and used for analytics, Markwon, category lookups, inflation and location
     * instead of getContext().
     */
    private Context context;

    /**
     * Result handler for the spot availability task started in onCreateView. The driveway wrapper becomes
     * visible before success is checked, so it shows even on failure. On failure only the button
     * is hidden and no message is shown, unlike onLoaded.
     */
    protected SpotAvailabilityTask.Callback parkingAvailabilityCallback =
            result -> {
                ParkingAvailabilityView farEastParkingAvailabilityView
                        = rootView.findViewById(ResourceIds.DrivewayAvailability);
                rootView.findViewById(ResourceIds.wrapperDriveway).setVisibility(View.VISIBLE);
                // isAdded() guards getString and styling, which need an attached fragment; a
                // result that arrives after detachment takes the else branch and only hides the
                // button.
                if (isAdded() && result.isSuccessful()) {
                    availabilityButton.setText(getString(StringResources.check_availability));
                    styleButton(availabilityButton);
                    // The cast requires the button's parent to use margin-based layout params; the
                    // value 8 is set directly in pixels, since no density conversion is applied.
                    ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) availabilityButton.getLayoutParams();
                    params.topMargin = 8;
                    farEastParkingAvailabilityView.showSmartAvailability(result.getValue());
                } else {
                    availabilityButton.setVisibility(View.GONE);
                }
            };

    /**
     * Inflates one small icon into the categoryIcons strip; tapping it shows the entity's
     * localized title in a toast near the bottom of the screen. The drawable is first tinted with
     * the entity's icon tint and then multiplied by icon_dark. With addColor, the background
     * becomes the round shape filled with the entity's color and the multiply filter is cleared,
     * so the tinted icon sits on a colored circle. With addColor, entity.getColor() must be a
     * string Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
     */
    private void addCategoryIcon(SyncEntity entity, LayoutInflater inflater,
                                 LinearLayout categoryIcons, boolean addColor) {
        // attachToRoot is false so the view gets layout params from categoryIcons without being
        // added yet; it is added explicitly at the end.
        ImageView iconView = (ImageView) inflater.inflate(LayoutRes.button_category, categoryIcons,
                false);
        iconView.setImageResource(entity.getIconResId());

        DrawableTinter.applyIconTint(getActivity(),
                iconView.getDrawable(), entity.getIconTint());
        // MULTIPLY darkens the tinted icon toward icon_dark; the addColor branch below removes
        // this filter again.
        iconView.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), ColorRes.icon_dark),
                PorterDuff.Mode.MULTIPLY);
        if (addColor) {
            iconView.setBackgroundResource(DrawableRes.icon_round);
            GradientDrawable shape;
            // getCurrent() returns the active drawable inside a container such as a state list; it
            // must be a GradientDrawable or the cast throws.
            shape = (GradientDrawable) iconView.getBackground().getCurrent();
            shape.setColor(Color.parseColor(entity.getColor()));
            iconView.getDrawable().setColorFilter(null);
        }

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is resolved at tap time from the current context, not when the icon is
                // built.
                LocalizedTitle localizedTitle = new LocalizedTitle(getContext(), entity);
                Toast toast = Toast.makeText(getActivity(), localizedTitle.getText(), Toast.LENGTH_SHORT);
                // Text toasts may have no view on newer targets, so the recolor is skipped when
                // getView() returns null.
                if (toast.getView() != null) {
                    TextView textView = toast.getView()
                        .findViewById(android.R.id.message);
                    textView.setTextColor(getResources().getColor(ColorRes.secondaryColor));
                }
                // Centered at the bottom, offset 15 pixels upward.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 15);
                toast.show();

            }
        });
        categoryIcons.addView(iconView);
    }

    /**
     * Adds one row with the entity's localized title and icon to the expandable facility list.
     * Each call site in onCreateView pairs it with addCategoryIcon using the same entity and
     * addColor, so the strip and the list show the same entries. Unlike addCategoryIcon it applies
     * no icon_dark multiply filter, and with addColor the same Color.parseColor rule holds.
     */
    private void addFacilityRow(SyncEntity entity, LayoutInflater inflater,
                                LinearLayout facilityList, boolean addColor) {
        View view = inflater.inflate(LayoutRes.row_facility, facilityList, false);
        LocalizedTitle localizedTitle = new LocalizedTitle(getContext(), entity);
        TextView textview = view.findViewById(ResourceIds.tvCategroyName);
        textview.setText(localizedTitle.getText());
        ImageView iconView = view.findViewById(ResourceIds.ivCategroyIcon);
        iconView.setImageResource(entity.getIconResId());

        DrawableTinter.applyIconTint(getActivity(),
            iconView.getDrawable(), entity.getIconTint());
        if (addColor) {
            iconView.setBackgroundResource(DrawableRes.icon_round);
            GradientDrawable shape;
            shape = (GradientDrawable) iconView.getBackground().getCurrent();
            shape.setColor(Color.parseColor(entity.getColor()));
            // mutate() gives this ImageView its own drawable state, so clearing the filter on the
            // next line does not change other views that share the same resource drawable.
            iconView.getDrawable().mutate();
            iconView.getDrawable().setColorFilter(null);
        }


        facilityList.addView(view);
    }

    /**
     * Shows the contact card and wires phone, SMS, email, website and three social-link buttons;
     * each one logs analytics and launches an intent built from the matching poi field at tap
     * time. A button is hidden when its field is empty. In addition, phone, website and email are
     * hidden and a feedback link is shown when hasContactDetails() is false, and the three social
     * buttons are hidden when hasSocialLinks() is false. getCompoundDrawables()[0] is each view's
     * left drawable, so every one of these views must have a left drawable or setColorFilter
     * throws.
     */
    private void bindContactButtons() {
        rootView.findViewById(ResourceIds.cardContact).setVisibility(View.VISIBLE);
        TextView phoneView = rootView.findViewById(ResourceIds.btPhone);
        phoneView.getCompoundDrawables()[0].setColorFilter(
                ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two analytics paths run for each tap: the app's own EventTracker and a Firebase
                // event carrying the poi id, name and main category name.
                EventTracker.logEventWithPoi(getContext(), "profile_call", null, poi.getId(), null);
                Bundle params = new Bundle();
                params.putString("category", "poi");
                params.putLong("poi_id", poi.getId());
                params.putString("poi_name", poi.getName());
                params.putString("poi_category_name", poi.getMainCategory(context).getName());
                FirebaseAnalytics.getInstance(context).logEvent("poi_profile_contacts_call_tapped", params);
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        GeoIntents.dialUri(poi.getPhone()));
                // Without this check, a device with no dialer would make startActivity throw
                // ActivityNotFoundException; the check shows a toast instead.
                if (IntentUtils.isIntentResolvable(intent)) {
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(getActivity(), StringResources.call_not_supported,
                            Toast.LENGTH_LONG);
                    // A text toast has no view from targetSdk 30 on.
                    if (toast.getView() != null) toast.getView().setBackgroundColor(Color.RED);
                    toast.show();
                }
            }
        });
        // Example: for a toll-free number the label is the raw phone string, then a space, then
        // the toll_free_phone template filled with PhoneNumber's display form, in parentheses.
        if (!poi.getPhone().isEmpty()) {
            PhoneNumber phoneNumber = new PhoneNumber(poi.getPhone());
            if (phoneNumber.isTollFree()){
                phoneView.setText(poi.getPhone() + " (" +
                        String.format(getResources().getString(StringResources.toll_free_phone),
                                phoneNumber.getDisplayNumber()) + ")");
            } else {
                phoneView.setText(poi.getPhone());
            }
        } else {
            phoneView.setVisibility(View.GONE);
        }

        TextView smsView = rootView.findViewById(ResourceIds.btTxt);
        smsView.getCompoundDrawables()[0].setColorFilter(
                ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
        smsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SMS button logs no analytics, unlike the other contact buttons.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        GeoIntents.smsUri(poi.getSmsNumber()));
                if (IntentUtils.isIntentResolvable(intent)) {
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(getActivity(), StringResources.sms_not_supported,
                            Toast.LENGTH_LONG);
                    // A text toast has no view from targetSdk 30 on.
                    if (toast.getView() != null) toast.getView().setBackgroundColor(Color.RED);
                    toast.show();
                }
            }
        });
        if (!poi.getSmsNumber().isEmpty()) {
            smsView.setText(poi.getSmsNumber());
        } else {
            smsView.setVisibility(View.GONE);
        }

        TextView emailView = rootView.findViewById(ResourceIds.btEmail);
        emailView.getCompoundDrawables()[0].setColorFilter(
                ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
        emailView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Bundle params = new Bundle();
                     params.putString("category", "poi");
                     params.putLong("poi_id", poi.getId());
                     params.putString("poi_name", poi.getName());
                     params.putString("poi_category_name", poi.getMainCategory(context).getName());
                     FirebaseAnalytics.getInstance(context).logEvent("poi_profile_contacts_email_tapped", params);
                     // ACTION_SENDTO with a mailto URI limits matching apps to email handlers; the
                     // subject extra is set to an empty string.
                     Intent intent = new Intent(Intent.ACTION_SENDTO,
                             GeoIntents.mailtoUri(poi.getEmail()));
                     intent.putExtra(Intent.EXTRA_SUBJECT, "");
                     // Wrapping the intent in a chooser gives startActivity a target even when no
                     // email app is installed.
                     startActivity(Intent.createChooser(intent,
                             getResources().getString(StringResources.send_email)));
                 }
             }
        );
        if (!poi.getEmail().isEmpty()) {
            emailView.setText(poi.getEmail());
        } else {
            emailView.setVisibility(View.GONE);
        }

        TextView websiteView = rootView.findViewById(ResourceIds.btWebsite);
        websiteView.getCompoundDrawables()[0].setColorFilter(
                ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
        websiteView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     EventTracker.logEventWithPoi(getContext(), "profile_weblink", null, poi.getId(), null);
                     Bundle params = new Bundle();
                     params.putString("category", "poi");
                     params.putLong("poi_id", poi.getId());
                     params.putString("poi_name", poi.getName());
                     params.putString("poi_category_name", poi.getMainCategory(context).getName());
                     FirebaseAnalytics.getInstance(context).logEvent("poi_profile_contacts_weblink_tapped", params);
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             GeoIntents.webUri(poi.getWebsite()));
                     // startActivityOrWarn replaces the explicit resolvability check that the
                     // phone and SMS buttons use.
                     IntentUtils.startActivityOrWarn(getActivity(), intent);
                 }
             }
        );
        if (!poi.getWebsite().isEmpty()) {
            websiteView.setText(poi.getWebsite());
        } else {
            websiteView.setVisibility(View.GONE);
        }

        // This overrides the per-field checks above for phone, website and email; the SMS button
        // is not in this group and keeps its own visibility.
        if (!poi.hasContactDetails()) {
            phoneView.setVisibility(View.GONE);
            websiteView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
            TextView noContactView =
                    rootView.findViewById(ResourceIds.tvNoContactDetails);
            noContactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a poi named "Harbour View" with id 123 gives "Harbour View (123)"
                    // followed by two line breaks as the message body.
                    String info = poi.getName() + " (" + poi.getId() + ")\n\n";
                    Intent intent = GeoIntents.feedbackIntent(
                            getString(StringResources.feedback_email),
                            "Listings feedback", info, "");
                    // Started through the stored context rather than the fragment's startActivity.
                    context.startActivity(intent);
                }
            });
            noContactView.setVisibility(View.VISIBLE);
        }

        // The three social buttons follow one pattern: EventTracker.logProfile with the network
        // name, a shared Firebase event tagged with social_name, and a web intent for the stored
        // link.
        TextView twitterView = rootView.findViewById(ResourceIds.btTwitter);
        twitterView.getCompoundDrawables()[0].setColorFilter(
                ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
        twitterView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     EventTracker.logProfile(getContext(), poi.getId(), "twitter");
                     Bundle params = new Bundle();
                     params.putString("category", "poi");
                     params.putLong("poi_id", poi.getId());
                     params.putString("poi_name", poi.getName());
                     params.putString("poi_category_name", poi.getMainCategory(context).getName());
                     params.putString("social_name", "twitter");
                     FirebaseAnalytics.getInstance(context).logEvent("poi_profile_contacts_social_tapped", params);
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             GeoIntents.webUri(poi.getTwitter()));
                     IntentUtils.startActivityOrWarn(getActivity(), intent);
                 }
             }
        );
        if (!poi.getTwitter().isEmpty()) {
            twitterView.setText(poi.getTwitter());
        } else {
            twitterView.setVisibility(View.GONE);
        }

        TextView facebookView = rootView.findViewById(ResourceIds.btFacebook);
        facebookView.getCompoundDrawables()[0].setColorFilter(
                ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
        facebookView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     EventTracker.logProfile(getContext(), poi.getId(), "facebook");
                     Bundle params = new Bundle();
                     params.putString("category", "poi");
                     params.putLong("poi_id", poi.getId());
                     params.putString("social_name", "facebook");
                     params.putString("poi_name", poi.getName());
                     params.putString("poi_category_name", poi.getMainCategory(context).getName());
                     FirebaseAnalytics.getInstance(context).logEvent("poi_profile_contacts_social_tapped", params);
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             GeoIntents.webUri(poi.getFacebook()));
                     IntentUtils.startActivityOrWarn(getActivity(), intent);
                 }
             }
        );
        if (!poi.getFacebook().isEmpty()) {
            facebookView.setText(poi.getFacebook());
        } else {
            facebookView.setVisibility(View.GONE);
        }

        TextView instagramView = rootView.findViewById(ResourceIds.btInstagram);
        instagramView.getCompoundDrawables()[0].setColorFilter(
                ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
        instagramView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     EventTracker.logProfile(getContext(), poi.getId(), "instagram");
                     Bundle params = new Bundle();
                     params.putString("category", "poi");
                     params.putLong("poi_id", poi.getId());
                     params.putString("social_name", "instagram");
                     params.putString("poi_name", poi.getName());
                     params.putString("poi_category_name", poi.getMainCategory(context).getName());
                     FirebaseAnalytics.getInstance(context).logEvent("poi_profile_contacts_social_tapped", params);
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             GeoIntents.webUri(poi.getInstagram()));
                     IntentUtils.startActivityOrWarn(getActivity(), intent);
                 }
             }
        );
        if (!poi.getInstagram().isEmpty()) {
            instagramView.setText(poi.getInstagram());
        } else {
            instagramView.setVisibility(View.GONE);
        }

        // This overrides the per-field checks above, the same way hasContactDetails does for the
        // contact buttons.
        if (!poi.hasSocialLinks()) {
            instagramView.setVisibility(View.GONE);
            facebookView.setVisibility(View.GONE);
            twitterView.setVisibility(View.GONE);
        }

    }

    /**
     * Called from the location success listener, so it runs after onCreateView has returned. It
     * asks PoiDao2 for pois near the location or at this poi and adds up to two tappable cards to
     * the nearby section; each card opens ProfileActivity for that poi with origin "competitor".
     * The section is made visible only when the query returns at least one poi. A CypherException
     * from the DAO is printed, and nothing is made visible.
     */
    private void showNearbyPois(Location location) {
        try {
            List<PointOfInterest> pois = new PoiDao2(getActivity())
                    .findNearbyOrAt(location, poi);
            if (pois.size() > 0) {
                rootView.findViewById(ResourceIds.wrapperCampgroundAds).setVisibility(View.VISIBLE);
                LinearLayout layout = rootView.findViewById(ResourceIds.wrapperNearby);
                // i is one more than the number of cards added; it grows only after a card is
                // added, so skipped pois do not count.
                int i = 1;
                PointOfInterest belongsTo = null;
                // Shows at most two POIs, skipping those in the first one's category
                for (final PointOfInterest nearbyPoi : pois) {
                    // Example: for results [A in category 3, B in category 3, C in category 7, D],
                    // A is shown and becomes belongsTo, B is skipped as the same category, C is
                    // shown, and the loop breaks at D because i is then 3.
                    if (i == 3) break;
                    if (i > 1) {
                        if (nearbyPoi.getMainCategory(context).getId()
                                == belongsTo.getMainCategory(getContext()).getId()) continue;
                    } else {
                        belongsTo = nearbyPoi;
                    }
                    View view = LayoutInflater.from(context).inflate(
                            LayoutRes.collection_item, layout, false);
                    if (!nearbyPoi.getImage().isEmpty()) {
                        ImageView imageView = view.findViewById(ResourceIds.ivImage);
                        // The location result arrives later, so the image load only starts while
                        // getActivity() exists and is neither destroyed nor finishing. Glide rejects loads
                        // for a destroyed activity.
                        if (getActivity() != null && !getActivity().isDestroyed()
                                && ! getActivity().isFinishing()) {
                                Glide.with(getActivity())
                                        .load(nearbyPoi.getImageUrl())
                                        .into(imageView);
                        }
                    }
                    // Every card gets a name, but the image is loaded only when the poi has one.
                    TextView nameView = view.findViewById(ResourceIds.tvName);
                    nameView.setText(nearbyPoi.getName());
                    layout.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra("poiId", nearbyPoi.getId());
                            intent.putExtra("origin", "competitor");
                            startActivity(intent);
                        }
                    });
                    i = i + 1;
                }

            }

        } catch (CypherException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the directions button is tapped, after both analytics events are logged.
     */
    protected abstract void openDirections();

    /**
     * Applied to availabilityButton: in onCreateView when the poi lacks category 233, and by
     * either availability callback on success.
     */
    protected abstract void styleButton(Button button);

    /**
     * Receives the driveway availability result from the task started in onCreateView. On success
     * the button reads book_now and the days are shown; on failure the result's message is shown
     * and the button is hidden. This and parkingAvailabilityCallback write to the same wrapper and
     * button, so when both tasks run, whichever result arrives last sets the button text.
     */
    @Override
    public void onLoaded(Result<List<AvailabilityDay>> result) {
        ParkingAvailabilityView parkingAvailabilityView
                = rootView.findViewById(ResourceIds.DrivewayAvailability);
        rootView.findViewById(ResourceIds.wrapperDriveway).setVisibility(View.VISIBLE);
        // isAdded() guards getString and styling, as in parkingAvailabilityCallback; a result
        // after detachment takes the failure path.
        if (isAdded() && result.isSuccessful()) {
            availabilityButton.setText(getString(StringResources.book_now));
            styleButton(availabilityButton);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) availabilityButton.getLayoutParams();
            params.topMargin = 8;
            parkingAvailabilityView.showDays(result.getValue());
        } else {
            parkingAvailabilityView.showMessage(result.getMessage());
            availabilityButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrolled(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Every scroll is forwarded together with this page's position.
        scrollTabListener.onScrollChanged(scrollView, x, y, oldx, oldy, position);
    }

    @Override
    public String getPageTitle(Context context) {
        // toUpperCase() without an argument uses the default locale.
        return context.getString(StringResources.details).toUpperCase();
    }
    @Override
    public void setHeaderOffset(int top, int height) {
        // This can be called before scrollView is assigned in onCreateView; until then the offset is
        // dropped.
        if (scrollView != null) {
            // Example: in onCreateView a header 200 high translated by -50 gives top 150, so
            // setScrollYx receives 200 - 150 = 50.
            scrollView.setScrollYx(height - top);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // scrollView is assigned in onCreateView, so this must run after it.
        scrollView.setOnScrollChangedListener(this);
    }

    /**
     * Runs before onCreate and onCreateView, so context and scrollTabListener are set by the time
     * onCreateView reads the header view. A host that is not a HeaderScrollListener fails at once
     * with a ClassCastException naming it.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
        //Check if activity implements Scrollable Tab
        try {
            scrollTabListener = (HeaderScrollListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement ScrollTabFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle from getArguments() must hold "position" and "poi". onCreateView
        // dereferences poi without a null check.
        position = getArguments().getInt("position");
        this.poi = getArguments().getParcelable("poi");
    }

    /**
     * Builds each section from poi in order: description and notes, fees, hours, directory data,
     * availability, directions, categories and facilities, problem reports, videos, deals, the
     * nearby list and contacts. Most sections are hidden when their poi field is empty. The method
     * returns before any started task or the location lookup reports back, so those handlers fill
     * rootView later. SuppressLint silences the missing-permission lint check for the
     * getLastLocation call.
     */
    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutRes.fragment_poi_details,
                container, false);
        scrollView = rootView.findViewById(ResourceIds.svDetails);
        // The float sum of height and translation is truncated toward zero by the int cast.
        int height = (int)(scrollTabListener.getHeaderView().getHeight() +
                scrollTabListener.getHeaderView().getTranslationY());
        setHeaderOffset(height, scrollTabListener.getHeaderView().getHeight());

        TextView poiIdView = rootView.findViewById(ResourceIds.tvPoiId);
        poiIdView.setText(String.valueOf(poi.getId()));

        availabilityButton = rootView.findViewById(ResourceIds.btCheckAvailability);

        // DistanceFormatter's text, not the poi notes, is rendered as Markdown into tvDescription.
        DistanceFormatter distanceFormatter =
                new DistanceFormatter(getContext(), poi);

        SyncEntity mainEntity = poi.getMainCategory(getContext());

        // Example: empty formatter text with non-empty notes keeps the wrapper and hides only
        // tvDescription, so the notes still show.
        if (distanceFormatter.getText().isEmpty() &&
            poi.getNotes().isEmpty()) {
            rootView.findViewById(ResourceIds.wrapperDescription).setVisibility(View.GONE);
        } else {
            if (distanceFormatter.getText().isEmpty()) {
                rootView.findViewById(ResourceIds.tvDescription).setVisibility(View.GONE);
            } else {
                TextView descriptionView = rootView.findViewById(ResourceIds.tvDescription);
                Markwon.Builder markwonBuilder = Markwon.builder(context);
                markwonBuilder.usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureTheme(MarkwonTheme.Builder builder) {
                        super.configureTheme(builder);
                        builder.linkColor(ContextCompat.getColor(context,
                                ColorRes.secondaryColor));
                        // blockMargin is in pixels: 14 + 1 = 15.
                        builder.blockMargin((int) (14.0f + 1));
                    }
                });
                // MovementMethodPlugin makes links in the rendered Markdown tappable.
                markwonBuilder.usePlugin(MovementMethodPlugin.create());
                markwonBuilder.build().setMarkdown(descriptionView, distanceFormatter.getText());
            }
        }

        if (poi.getNotes().isEmpty()) {
            rootView.findViewById(ResourceIds.tvNotes).setVisibility(View.GONE);
        } else {
            TextView notesView = rootView.findViewById(ResourceIds.tvNotes);
            notesView.setText(poi.getNotes());
        }

        if (poi.getFees().isEmpty()) {
            rootView.findViewById(ResourceIds.wrapperFees).setVisibility(View.GONE);
        } else {
            ImageView iconView = rootView.findViewById(ResourceIds.tvFeesTitle);
            iconView.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(),
                    ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
            TextView feesView = rootView.findViewById(ResourceIds.tvFees);
            feesView.setText(String.valueOf(poi.getFees()));
            // The fee note is shown only for main category ids 114 and 4; any other id hides it.
            if (mainEntity.getId() == 114 || mainEntity.getId() == 4) {
                rootView.findViewById(ResourceIds.tvFeeNote).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(ResourceIds.tvFeeNote).setVisibility(View.GONE);
            }
        }

        if (poi.getOpeningHours().isEmpty()) {
            rootView.findViewById(ResourceIds.wrapperHours).setVisibility(View.GONE);
        } else {
            ImageView iconView =
                    rootView.findViewById(ResourceIds.tvHoursTitle);
            iconView.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(),
                    ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
            TextView hoursView = rootView.findViewById(ResourceIds.tvHours);
            hoursView.setText(String.valueOf(poi.getOpeningHours()));
        }

        // Both directory views start hidden and are shown only when AppSettings.isNzmcaApp is true
        // and the directory id is positive.
        rootView.findViewById(ResourceIds.tvCoordinates).setVisibility(View.GONE);
        rootView.findViewById(ResourceIds.tvNzmcaDirectoryId).setVisibility(View.GONE);
        if (AppSettings.isNzmcaApp(getContext())) {
            if (poi.getDirectoryId() > 0) {
                // Example: latitude -41.2865 and longitude 174.7762 format as "-41.28650
                // 174.77620" after the coordinate label, with three spaces between them;
                // String.format uses the default locale, so the decimal separator can be a comma.
                rootView.findViewById(ResourceIds.tvCoordinates).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(ResourceIds.tvCoordinates))
                        .setText(getString(StringResources.coordinate
                        ) + ": " + String.format("%.5f",
                        poi.getLatitude()) + "   " +
                                String.format("%.5f",
                                poi.getLongitude()));
                ((TextView) rootView.findViewById(ResourceIds.tvNzmcaDirectoryId))
                        .setText("Travel Directory #" + poi.getDirectoryId());
                rootView.findViewById(ResourceIds.tvNzmcaDirectoryId).
                        setVisibility(View.VISIBLE);
            }
        }

        // The task reports to onLoaded through the Callback this fragment implements.
        if (mainEntity.allowsDrivewayBooking() && this.poi.hasDrivewayAvailability()) {
            new DrivewayAvailabilityTask(getContext(),
                        this).execute(poi.getId());
        }

        // Category 233 starts the spot task, whose callback styles the button on success;
        // otherwise the button is styled now and stays visible unless the driveway result fails.
        if (poi.hasCategory(getContext(), 233)) {
            new SpotAvailabilityTask(getContext(), parkingAvailabilityCallback).execute(poi.getId());
        } else {
            styleButton(availabilityButton);
        }

        rootView.findViewById(ResourceIds.btDirections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEventWithPoi(getContext(), "profile_directions", null, poi.getId(), null);
                Bundle params = new Bundle();
                params.putString("category", "poi");
                params.putLong("poi_id", poi.getId());
                params.putString("poi_name", poi.getName());
                params.putString("poi_category_name", poi.getMainCategory(context).getName());
                FirebaseAnalytics.getInstance(context).logEvent("poi_profile_directions_opened", params);
                openDirections();
            }

        });

        // With no address, the label falls back to the directions string resource.
        if (!poi.getAddress().isEmpty()) {
            ((TextView) rootView.findViewById(ResourceIds.tvDirectionsAddress))
                    .setText(poi.getAddress());
        } else {
            ((TextView) rootView.findViewById(ResourceIds.tvDirectionsAddress))
                    .setText(StringResources.directions);
        }
        // tvDirectionsInfo is only ever made visible here; with empty info it keeps whatever
        // visibility the layout gives it.
        if (!poi.getDirectionsInfo().isEmpty()) {
            TextView textView = rootView.findViewById(ResourceIds.tvDirectionsInfo);
            textView.setVisibility(View.VISIBLE);
            textView.setText(poi.getDirectionsInfo());
        }

        // Entities with a set display are handed to the host as separate rows; the cast requires
        // the host activity to be a PoiProfileActivity, here and in both loops below.
        if (mainEntity.getSetDisplay() != null) {
            ((PoiProfileActivity) getActivity()).addSetDisplayRow(mainEntity);
        }

        // The panel starts collapsed with its buttons and progress hidden. It is hidden when there
        // are no other categories and no facilities, but the maximum-stay entry below is still
        // added to it.
        MaterialExpansionPanelView mMaterialExpansionPanel =
                rootView.findViewById(ResourceIds.categoryExpansionPanel);
        mMaterialExpansionPanel.hideButtons();
        mMaterialExpansionPanel.displayProgress(false);
        mMaterialExpansionPanel.collapse();
        LinearLayout facilityList = rootView.findViewById(ResourceIds.lvCategories);
        LinearLayout categoryIcons = rootView.findViewById(ResourceIds.llFacilitiesIcons);
        List<SyncEntity> otherCategories = poi.getOtherCategories(getContext());
        List<SyncEntity> facilities = poi.getFacilities(getContext());
        if (otherCategories.size() == 0 &&
                facilities.size() == 0) {
            mMaterialExpansionPanel.setVisibility(View.GONE);
        }

        // Maximum stay is shown as a new SyncEntity with id 2011 whose title is the stay value, a
        // space and the maximum_stay string, for example "3 " followed by that string; it gets no
        // colored background.
        if (poi.getMaximumStay() != null) {
            SyncEntity categoryEntity = new SyncEntity();
            categoryEntity.setId(2011);
            categoryEntity.setTitle(poi.getMaximumStay() + " " + getString(
                StringResources.maximum_stay));
            addCategoryIcon(categoryEntity, inflater,
                categoryIcons, false);
            addFacilityRow(categoryEntity, inflater,
                facilityList, false);
        }

        // Other categories get the colored round background; entities with a zero icon tint are
        // skipped and those with a set display go to the host instead.
        for (SyncEntity entity : otherCategories) {
            if (entity.getSetDisplay() == null) {
                if (entity.getIconTint() != 0) {
                    addCategoryIcon(entity, inflater,
                        categoryIcons, true);
                    addFacilityRow(entity, inflater,
                    facilityList, true);
                }
            } else {
                ((PoiProfileActivity) getActivity()).
                    addSetDisplayRow(entity);
            }
        }
        // Same filtering as for other categories, but facilities are drawn without the colored
        // background.
        for (SyncEntity entity : facilities) {
            if (entity.getSetDisplay() == null) {
                if (entity.getIconTint() != 0) {
                    addCategoryIcon(entity, inflater,
                        categoryIcons, false);
                    addFacilityRow(entity, inflater,
                        facilityList, false);
                }
            } else {
                ((PoiProfileActivity) getActivity()).
                        addSetDisplayRow(entity);
            }
        }

        // Reports are offered only when the main category allows them; otherwise the button and
        // the view with id textView9 are hidden.
        if (mainEntity.allowsProblemReports()) {
            rootView.findViewById(ResourceIds.btReportProblem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ReportProblemDialog dialog =
                            ReportProblemDialog.newInstance(poi);
                    dialog.setListener(new TellUsMoreDialog.Callback() {
                        @Override
                        public void onSubmitted() {
                            // The snackbar anchors on the tapped view v, which the callback
                            // captures.
                            Snackbar.make(v,
                            getString(StringResources.contribution_approval),
                            Snackbar.LENGTH_LONG).show();
                        }
                    });
                    // Shown through the child fragment manager, so the dialog belongs to this
                    // fragment rather than the activity.
                    dialog.show(getChildFragmentManager(), "Report problem");
                }

            });
        } else {
            rootView.findViewById(ResourceIds.textView9).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.btReportProblem).setVisibility(View.GONE);
        }

        // The video card needs all three conditions: the app setting, main category id 5, and a
        // poi country equal to the id CountryCodes returns for countryNzCode.
        boolean showVideo = AppSettings.shouldShowCampResponsibleVideo(getContext()) &&
                (mainEntity.getId() == 5) &&
                poi.getCountryId() == CountryCodes.getCountryId(
                        CountryCodes.countryNzCode);

        View campResponsibleVideoView = rootView.findViewById(ResourceIds.cvCampResponsible);
        if (showVideo) {
            campResponsibleVideoView.setVisibility(View.VISIBLE);
        } else {
            campResponsibleVideoView.setVisibility(View.GONE);
        }
        // The listener is set even when the card is hidden; the language code selects one of four
        // video URLs, with the last one used for any code other than de, fr and zh.
        campResponsibleVideoView.setOnClickListener(view -> {
            String languageCode = LocaleUtil.getLanguageCode(getContext());
            String url;
            if (languageCode.equals("de")) {
                url = "https://www.youtube.com/watch?v=bqluqPbpur8";
            } else if (languageCode.equals("fr")) {
                url = "https://www.youtube.com/watch?v=IZJPY8TO87c";
            } else if (languageCode.equals("zh")) {
                url = "https://www.youtube.com/watch?v=7ISGXVGeiVQ";
            } else {
                url  = "https://www.youtube.com/watch?v=iJqWuJyffCU";
            }
            IntentUtils.startActivityOrWarn(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });

        View wrapperOpenDeal = rootView.findViewById(ResourceIds.wrapperOpenDeal);
        Button viewDealsButton =  rootView.findViewById(ResourceIds.btViewDeals);
        // A null list hides the deal card; both branches below read deals.get(0), so they rely on
        // a non-null list having at least one deal.
        final List<Deal> deals = poi.getDeals(getContext());

        // The deal card is also hidden when the host activity was started with origin "deal".
        if (deals == null || (getActivity().getIntent().getStringExtra("origin").equals("deal"))) {
            wrapperOpenDeal.setVisibility(View.GONE);
        }
        else {
            // Exactly one deal opens DealActivity with that deal and origin "profile"; two or more
            // open PoiDealListActivity for this poi, with the label naming the first deal's
            // vendor.
            if (deals.size() == 1) {
                viewDealsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DealActivity.class);
                        intent.putExtra("deal", (Parcelable) deals.get(0));
                        intent.putExtra("origin", "profile");
                        startActivity(intent);
                    }

                });
                TextView tvDealName = rootView.findViewById(ResourceIds.tvDealName);
                tvDealName.setText(deals.get(0).getTitle());
            }
            else {
                TextView tvDealName = rootView.findViewById(ResourceIds.tvDealName);
                tvDealName.setText(String.format(getString(StringResources.deals_from),deals.get(0).getVendorName()));
                viewDealsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PoiDealListActivity.class);
                        intent.putExtra("poiId", poi.getId());
                        startActivity(intent);
                    }

                });
                viewDealsButton.setText(getString(StringResources.deals));
            }
        }

        // The button listener is set whatever the card's visibility, and the video URL is read
        // from poi at tap time.
        View profileVideoView = rootView.findViewById(ResourceIds.cardProfileVideo);
        if (poi.hasProfileVideo()) {
            profileVideoView.setVisibility(View.VISIBLE);
        } else {
            profileVideoView.setVisibility(View.GONE);
        }

        rootView.findViewById(ResourceIds.btnProfileVideo).setOnClickListener(view -> {
            IntentUtils.startActivityOrWarn(getActivity(), new Intent(Intent.ACTION_VIEW,
                        GeoIntents.webUri(poi.getProfileVideoUrl())));
        });


        // Only the last known location is used; a null location leaves the nearby section
        // untouched, and no fresh location is requested.
        if (poi.shouldShowNearby(context)) {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                showNearbyPois(location);
                            }
                        }
                    });
        }

        // showsContacts takes the main category id, looked up again here rather than taken from
        // mainEntity.
        if (poi.showsContacts(poi.getMainCategory(getContext()).getId())) {
            bindContactButtons();
        }

        return rootView;
    }

}
