/*
 * Lets a subclass supply a map-derived location and records it on the report being added.
 * onCreateView inflates the subclass layout and calls prepareLocation first. It then replaces
 * locationEntity with the current user-input item. Later, the capture button copies getLocation's
 * latitude and longitude onto that item and hands it to savePoiAndAdvance. The map-type toggle
 * reports to this fragment's own onCheckedChanged, which a subclass provides.
 */
package nz.co.zenteto.addpoi;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.userinputs.addcontent.AddContentBaseFragment;
import nz.co.zenteto.data_and_sync.entity.outbox.ProblemReport;

/**
 * Captures a location from the map for the content being added
 */

public abstract class AbstractLocationFragment extends AddContentBaseFragment implements
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the report that the capture button fills in; onCreateView replaces this initial
     * instance before any click can reach it.
     */
    protected ProblemReport locationEntity = new ProblemReport();

    protected abstract void prepareLocation();

    protected abstract Location getLocation();

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        Button buttonCapturePin = (Button) v.findViewById(ResourceIds.buttonCaptureLocation);
        prepareLocation();

        // getUserInputPoi() must return a ProblemReport here, otherwise the cast throws while the
        // view is being created.
        locationEntity = (ProblemReport) getUserInputPoi();

        // In the "problem" flow only the button label changes to the submit string; the click
        // still does the same capture and advance.
        if (getUserInputComment().equals("problem")) {
            buttonCapturePin.setText(getResources().getString(StringResources.submit));
        }

        buttonCapturePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location is read at click time, not at view creation, so it reflects
                // whatever the subclass's map or fix holds when the user taps.
                Location latLng = getLocation();
                locationEntity.setLatitude(latLng.getLatitude());
                locationEntity.setLongitude(latLng.getLongitude());
                savePoiAndAdvance(locationEntity);
            }
        });

        ToggleButton tbMapType = (ToggleButton) v.findViewById(ResourceIds.tbMapType);
        tbMapType.setOnCheckedChangeListener(this);

        return v;
    }
}
