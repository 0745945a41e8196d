package nz.co.zenteto.app_component.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import nz.co.zenteto.util.PermissionUtil;

/**
 * Map fragment that sets the UI options and the camera as soon as the map is ready.
 */
public class LiteMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    private GoogleMap googleMap;
    private Context context;
    /**
     * Camera target when there is no earlier position. It is used at zoom 6.
     */
    private LatLng defaultLocation = new LatLng(-42.0, 174.0);
    private CameraPosition lastCameraPosition;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Hang on to the context, used to check if permissions
        //granted when attempting to set my-location property
        this.context = context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Hang on to the camera position between
        //the map being created on and off
        if (googleMap != null) {
            // Only saved once onMapReady has set googleMap. Before that, nothing is stored under
            // "cameraPosition".
            outState.putParcelable("cameraPosition", googleMap.getCameraPosition());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //Restore the camera position saved before the fragment was recreated
        if (savedInstanceState != null && savedInstanceState.containsKey("cameraPosition")) {
            lastCameraPosition = savedInstanceState.getParcelable("cameraPosition");
        }

        //Requesting the map asynchronously returns the map in onMapReady callback
        getMapAsync(this);

        return view;
    }


    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        //get the map ui settings and set properties
        UiSettings theUIsettings = googleMap.getUiSettings();
        theUIsettings.setZoomGesturesEnabled(true);
        theUIsettings.setMyLocationButtonEnabled(true);
        theUIsettings.setZoomControlsEnabled(false);
        theUIsettings.setRotateGesturesEnabled(false);
        theUIsettings.setMapToolbarEnabled(false);

        //set my-location property if the user has already granted permission
        if (PermissionUtil.hasAllPermissions(context, PermissionUtil.LOCATION_PERMISSIONS)) {
            googleMap.setMyLocationEnabled(true);
        }

        //position the camera
        if (lastCameraPosition == null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 6.0f));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(lastCameraPosition));
        }

        //hang on to the google map
        this.googleMap = googleMap;
    }
}
