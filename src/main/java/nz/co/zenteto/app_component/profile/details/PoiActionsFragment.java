/*
 * Sets up the action buttons on a point-of-interest details page by overriding two hooks of
 * PoiDetailsFragment. openDirections opens map directions to the point and shows a warning toast
 * when no app can handle them. styleButton sets up the booking button in one of two ways. If the
 * point shows a booking link and mobile booking is off, the tap logs an analytics event and opens
 * the booking web page. If mobile booking is on, the tap switches the host PoiProfileActivity to
 * page 1. Otherwise the button is left as it is.
 */
package nz.co.zenteto.app_component.profile.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.profile.PoiProfileActivity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.GeoIntents;

public class PoiActionsFragment extends PoiDetailsFragment {

    /**
     * Uses the same argument keys as CommentListFragment.newInstance, "position" and "poi".
     */
    public static Fragment newInstance(int position, PointOfInterest poi) {
        Fragment fragment = new PoiActionsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("poi", poi);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void openDirections(){
        Intent intent = new Intent(Intent.ACTION_VIEW,
                GeoIntents.directionsUri(poi.getLatitude(), poi.getLongitude(), poi.getName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(getActivity(),
                    "Can't open directions. No map application found.", Toast.LENGTH_LONG);
            View view = toast.getView();

            // A text toast has no view from targetSdk 30 on.
            if (view != null) view.setBackgroundColor(getResources().getColor(ColorRes.warning_light));
            toast.show();
        }
    }

    @Override
    protected void styleButton(Button button){

        // The external-link branch applies only when mobile booking is off; with mobile booking
        // on, the in-app branch below is used instead.
        if (poi.isShowBookingLink() && !poi.isMobileBookingEnabled(getActivity())){
            // Category 164 in the partner app, or any category 173 on the point, changes the
            // label. Otherwise the button keeps the text it already has.
            if (AppSettings.isPartnerApp(getContext()) && poi.getPrimaryCategory(getContext()).getCategoryId() == 164) {
                button.setText("Pay Park Fee");
            } else if (poi.hasAnyCategoryId(getContext(), 173)) {
                button.setText(getString(StringResources.donate_now));
            }

            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "poi");
                    bundle.putLong("poi_id", poi.getPoiId2());
                    bundle.putString("source", "external");
                    bundle.putString("poi_location", poi.getLocality());
                    // The event is logged before the browser opens, so it is recorded even if no
                    // browser is found.
                    FirebaseAnalytics.getInstance(getContext()).logEvent("poi_profile_book_availability_tapped", bundle);

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            GeoIntents.parseWebUri(poi.buildUrl(getContext())));
                    // NEW_TASK starts the browser in its own task, separate from this app's back
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                "Can't open the booking page. No browser found.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if(poi.isMobileBookingEnabled(getActivity())) {
            button.setVisibility(View.VISIBLE);
            button.setText(StringResources.check_availability);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((PoiProfileActivity) getActivity()).setCurrentPage(1);
                    } catch (Exception ignored){

                    }
                }
            });
        }

    }
}
