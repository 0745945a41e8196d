/*
 * Shows the add-content tab. onCreateView inflates the layout, picks a background image from the
 * enabled countries, fills the subline with the app name, and tags four buttons with a content
 * type. All four buttons share one click listener. It reads the tag back, logs a matching Firebase
 * Analytics event, and opens AddContentFlowActivity with that same tag as the content-type extra.
 * A separate event is logged whenever the tab becomes visible.
 */
package nz.co.zenteto.app_component.navigation.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentFlowActivity;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.CountryCodes;

public class AddContentFragment extends BaseTabFragment {

    /**
     * The argument is the fragment's hidden flag, so the event is logged when the tab is shown
     * (false), not when it is hidden.
     */
    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "app_general");
            FirebaseAnalytics.getInstance(getContext()).logEvent("add_stuff_tab_opened", bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_add_content, container, false);

        List<String> enabledCountries = AppSettings.getEnabledCountries(getContext());
        ImageView imageView = (ImageView) rootView.findViewById(ResourceIds.imageView);
        // With both AU and NZ enabled the combined image is used, and with AU alone the AU image
        // is used; any other list, including an empty one or NZ alone, falls back to the NZ image.
        if (enabledCountries.contains(CountryCodes.countryAuCode) && enabledCountries.contains(CountryCodes.countryNzCode)) {
            imageView.setImageResource(DrawableRes.add_content_background_nz_au);
        } else if (enabledCountries.contains(CountryCodes.countryAuCode)) {
            imageView.setImageResource(DrawableRes.add_content_background_au);
        } else {
            imageView.setImageResource(DrawableRes.add_content_background_nz);
        }

        TextView addSubline = (TextView) rootView.findViewById(ResourceIds.addSubline);
        addSubline.setText(getResources().getString(
                StringResources.add_content_subline, getString(StringResources.app_name)));

        // Each tag serves as both the analytics key and the content type sent to the flow
        // activity. It must be set on every wired button, because the listener calls equals on it
        // and casts it to String.
        rootView.findViewById(ResourceIds.btAddReview).setTag(AddContentFlowActivity.CONTENT_TYPE_COMMENT);
        rootView.findViewById(ResourceIds.btAddReview)
                .setOnClickListener(tabClickListener);
        rootView.findViewById(ResourceIds.btPhoto).setTag(AddContentFlowActivity.CONTENT_TYPE_PHOTO);
        rootView.findViewById(ResourceIds.btPhoto).setOnClickListener(tabClickListener);
        rootView.findViewById(ResourceIds.btAddPoi).setTag(AddContentFlowActivity.CONTENT_TYPE_POI);
        rootView.findViewById(ResourceIds.btAddPoi).setOnClickListener(tabClickListener);
        rootView.findViewById(ResourceIds.btShout).setTag(AddContentFlowActivity.CONTENT_TYPE_SHOUTOUT);
        rootView.findViewById(ResourceIds.btShout).setOnClickListener(tabClickListener);
        return rootView;
    }

    /**
     * Built in a field initializer, so it already exists when onCreateView wires the buttons. For
     * example, tapping btPhoto logs add_stuff_tab_photo_tapped and starts the flow with
     * CONTENT_TYPE_PHOTO. A tag matching none of the four types is logged as na but is still
     * forwarded as the extra.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "add_stuff");
            String event;
            if (v.getTag().equals(AddContentFlowActivity.CONTENT_TYPE_COMMENT)) {
                event = "add_stuff_tab_comment_tapped";
            } else if (v.getTag().equals(AddContentFlowActivity.CONTENT_TYPE_PHOTO)) {
                event = "add_stuff_tab_photo_tapped";
            } else if (v.getTag().equals(AddContentFlowActivity.CONTENT_TYPE_POI)) {
                event = "add_stuff_tab_new_place_tapped";
            } else if (v.getTag().equals(AddContentFlowActivity.CONTENT_TYPE_SHOUTOUT)) {
                event = "add_stuff_tab_shoutout_tapped";
            } else {
                event = "na";
            }
            FirebaseAnalytics.getInstance(getContext()).logEvent(event, bundle);
            Intent intent = new Intent(getActivity(), AddContentFlowActivity.class);
            intent.putExtra(AddContentFlowActivity.EXTRA_CONTENT_TYPE, (String) v.getTag());
            getActivity().startActivity(intent);
        }
    };
}
