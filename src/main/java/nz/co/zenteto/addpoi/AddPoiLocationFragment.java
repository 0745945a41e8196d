/*
 * Lets the user set a new place's position by panning a map: getLocation reports the centre of the
 * visible map area. prepareLocation starts loading the map with this fragment as its callback.
 * onMapReady stores the map, applies the map-type toggle and, after a 1.5 second delay, moves the
 * camera to the device's last known location when one exists. Until onMapReady runs, map is null
 * and the toggle handler ignores changes.
 */
package nz.co.zenteto.addpoi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.widget.CompoundButton;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.map.LiteMapFragment;
import nz.co.zenteto.util.PermissionUtil;

public class AddPoiLocationFragment extends AbstractLocationFragment {

    private Context context;
    private GoogleMap map;
    private FusedLocationProviderClient locationClient;

    private Handler handler = new Handler();

    @Override
    protected Location getLocation() {
        // Latitude is the midpoint of the latitudes of the two opposite visible corners.
        double lat = (map.getProjection().getVisibleRegion().farLeft.latitude + map.getProjection().getVisibleRegion().nearRight.latitude) / 2.0;
        // For bounds from farLeft 170 to nearRight -170, lngA is -170 and is lifted to 190, giving
        // (170 + 190) / 2 = 180. Without a wrap, 10 and 30 simply give 20.
        double lngA = map.getProjection().getVisibleRegion().nearRight.longitude;
        double lngB = map.getProjection().getVisibleRegion().farLeft.longitude;
        // shift by a full turn when the visible bounds wrap across the antimeridian
        double lng = (lngB + (lngA < lngB ? lngA + 360.0 : lngA)) / 2.0;
        // Only latitude and longitude are set; the provider name is a fixed label.
        Location mapLocation = new Location("provider");
        mapLocation.setLatitude(lat);
        mapLocation.setLongitude(lng);
        return mapLocation;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.add_poi_location;
    }

    @Override
    protected void prepareLocation() {
        // The client must exist before onMapReady schedules requestCurrentLocation.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        LiteMapFragment mapFragment = (LiteMapFragment) getChildFragmentManager().findFragmentById(ResourceIds.map);
        mapFragment.getMapAsync(this);
    }

    @SuppressLint("MissingPermission")
    protected void requestCurrentLocation() {
        // Uses the last cached fix, which can be null. Binding the listener to the activity
        // removes it when the activity stops, and nothing is requested when the fragment has no
        // activity.
        Task<Location> locationTask = locationClient.getLastLocation();

        if (getActivity() != null) {
            locationTask.addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    if (task.isSuccessful()) {
                        Location location = task.getResult();

                        if (map == null || location == null) {
                            return;
                        }

                        // Zoom 12 with no tilt and no bearing.
                        CameraPosition position = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 12.0F, 0.0F, 0.0F);
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                    }
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // The my-location layer and its button are shown only when location permission is held.
        if (PermissionUtil.hasAllPermissions(context, PermissionUtil.LOCATION_PERMISSIONS)) {
            this.map.setMyLocationEnabled(true);
        }
        this.map.setOnMyLocationButtonClickListener(this);
        // A map type chosen before the map was ready takes effect now.
        CompoundButton tbMapType = getView().findViewById(ResourceIds.tbMapType);
        onCheckedChanged(tbMapType, tbMapType.isChecked());
        // The location request waits 1.5 seconds after the map becomes ready.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestCurrentLocation();
            }
        }, 1500);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The toggle can fire before the map is ready; onMapReady reapplies its state then.
        if (map == null) {
            return;
        }
        if (isChecked) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the permission check in onMapReady.
        this.context = context;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false keeps the map's default behaviour: the camera moves to the device location.
        return false;
    }

    @Override
    public boolean allowsBackNavigation() {
        return false;
    }
}
