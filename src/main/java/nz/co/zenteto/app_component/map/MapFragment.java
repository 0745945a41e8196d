/*
 * Shows points of interest as Google Maps markers, lets the user switch between normal, satellite
 * and offline tiles from a sheet, and stacks suggestion banners above a sliding panel. Camera idle
 * events, category changes and a cleared search call loadPois. loadPois queries poiRepository for
 * the visible bounding box on a background AsyncTask, then either adds markers for that region or
 * replaces the whole set. New and outgoing markers wait in markersToAdd and markersToRemove while
 * animateMarkers fades them through timed runnables on mainHandler, and only then are merged into
 * or dropped from visibleMarkers. While loadState is BEING_SEARCHED (set by showPois, reset by
 * onSearchCleared), idle events and category changes do not reload, so search results stay on
 * screen.
 */
package nz.co.zenteto.app_component.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.FontIds;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.StyleRes;
import nz.co.zenteto.app_component.map.maptype.MapTypeOption;
import nz.co.zenteto.app_component.map.offline.MapProviderFactory;
import nz.co.zenteto.app_component.map.offline.OfflineMapSettingsActivity;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.dao.FavouriteDao;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.dao.SuggestionStateDao;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedSuggestion;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.location.BoundingBox;
import nz.co.zenteto.suggestion.SuggestionActions;
import nz.co.zenteto.suggestion.SuggestionDialogFragment;
import nz.co.zenteto.ui.AnimatedFloatingActionButton;
import nz.co.zenteto.ui.gesture.SwipeGestureListener;
import nz.co.zenteto.util.AnchorLocations;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.CountryCodes;
import nz.co.zenteto.util.CypherException;
import nz.co.zenteto.util.DisplayUtils;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.IconResolver;
import nz.co.zenteto.util.IntentUtils;
import nz.co.zenteto.util.LocationUtil;
import nz.co.zenteto.util.PermissionUtil;
import nz.co.zenteto.util.SessionManager;

public class MapFragment extends BaseMapFragment implements OnMapReadyCallback {

  private View rootView;
  private Context appContext;
  private AnimatedFloatingActionButton mapTypeFab;
  private GoogleMap googleMap;
  private TileOverlay offlineTileOverlay;
  private MaterialSheetFab materialSheet;
  private PoiDao2 poiRepository;
  /**
   * Marker whose info window is open; tapping it again closes the window and clears this field.
   */
  private Marker selectedMarker = null;
  /**
   * Markers that have finished fading in, keyed by POI id; a POI's badge marker uses the negated
   * id, so 42 and -42 can both be present.
   */
  private ConcurrentHashMap<Long, Marker> visibleMarkers = new ConcurrentHashMap<>();
  private ProgressBar loadingProgress;
  /**
   * Camera zoom at the previous idle event; it starts at 6, the zoom used for the first camera
   * move in onMapReady.
   */
  private float lastZoom = 6;
  /**
   * Created in onCreateView on the main looper; every marker add, fade and removal is posted here,
   * so Maps calls run on the UI thread even when loadPois triggers them from its worker thread.
   */
  private Handler mainHandler;
  /**
   * Markers fading out, keyed like visibleMarkers; the last animateMarkers runnable removes them
   * from the map.
   */
  private ConcurrentHashMap<Long, Marker> markersToRemove = new ConcurrentHashMap<>();
  /**
   * Markers already added to the map at alpha 0 that are fading in; the last animateMarkers
   * runnable moves them into visibleMarkers.
   */
  private ConcurrentHashMap<Long, Marker> markersToAdd = new ConcurrentHashMap<>();
  private LinearLayout bannerWrapper;
  /**
   * Restored in onCreateView; when present, onMapReady moves the camera here instead of asking for
   * a location.
   */
  private CameraPosition savedCameraPosition;
  /**
   * Suggestions that have a banner; contains() blocks duplicates, and the list is saved in
   * onSaveInstanceState.
   */
  private List<Suggestion> suggestions = new ArrayList<>();
  private Circle accuracyCircle;
  private TextView copyrightView;

  private FusedLocationProviderClient fusedLocationClient;

  private SupportMapFragment mapFragment;
  private FragmentManager childFragmentManager;
  private FavouriteDao bookmarkStore;
  /**
   * Holds a LoadState value; the field default 0 equals DEFAULT.
   */
  private int loadState;

  /**
   * Images loaded by Glide for each POI id, read by the info window adapter.
   */
  private final Map<Long, Drawable> markerIcons = new HashMap<>();
  /**
   * One Glide target per POI id, so repeated info windows for a POI reuse the same load.
   */
  private final Map<Long, CustomTarget<Drawable>> markerIconTargets = new HashMap<>();

  /**
   * Each sheet item's tag is the MapType name set in setupMapTypeFab, and valueOf turns it back
   * into the enum constant.
   */
  OnClickListener mapTypeClickListener = new OnClickListener() {
    @Override public void onClick(View view) {
      MapTypeOption option =
          MapTypeOption.forType(appContext, MapTypeOption.MapType.valueOf((String) view.getTag()));
      applyMapType(option, true);
      mapTypeFab.setImageDrawable(ContextCompat.getDrawable(getActivity(), option.getIconRes()));
      mapTypeFab.getDrawable()
          .setColorFilter(ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
      materialSheet.hideSheet();
    }
  };

  /**
   * Returns true in every path, which stops the map's default behaviour of centring the camera on
   * the marker and opening its window itself.
   */
  GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
    @Override public boolean onMarkerClick(Marker marker) {
      // A tap on the selected marker only closes its window and deselects it; a tap on another
      // marker first closes the old window.
      if (selectedMarker != null) {
        selectedMarker.hideInfoWindow();
        if (selectedMarker.equals(marker)) {
          selectedMarker = null;
          return true;
        }
      }
      SessionManager.startSession();
      // Opening the window makes the map call PoiInfoWindowAdapter.getInfoContents for this
      // marker.
      marker.showInfoWindow();
      try {
        PointOfInterest poi = poiRepository.getPoi(getPoiIdFromMarker(marker));
        if (poi != null) {
          int position = poi.getCategoryId();
          // Same rule as buildMarker's icon: the category id, or the subcategory id when the
          // selected category isVisible().
          if (((SyncEntity)getSelectedCategory()).isVisible()) {
            position = poi.getSubcategoryId();
          }
          EventTracker.logPoiDetail(appContext, "poi_marker_tapped", null, poi.getId(), null,
              getSelectedCategory().getCategoryId(), position);

          Bundle bundle = new Bundle();
          bundle.putString("category", "map");
          bundle.putLong("poi_id", poi.getId());
          bundle.putString("poi_name", poi.getName());
          bundle.putString("poi_category_name", poi.getCategory(appContext).getName());
          bundle.putString("poi_address", poi.getAddress());
          bundle.putString("poi_location", poi.getLocationName());

          FirebaseAnalytics.getInstance(appContext).logEvent("poi_marker_tapped", bundle);
        }
      } catch (PoiNotFoundException e) {
        e.printStackTrace();
      }
      selectedMarker = marker;
      return true;
    }
  };

  private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
    @Override public void onCameraIdle() {
      final CameraPosition camera = googleMap.getCameraPosition();
      if (loadState != LoadState.BEING_SEARCHED) {
        // Zooming out triggers a full REFRESH, zooming in or panning an UPDATE_VISIBLE; e.g.
        // lastZoom 10 and an idle at 8 refreshes, an idle at 12 only adds.
        if (camera.zoom < lastZoom) {
          loadPois(LoadMode.REFRESH);
        } else {
          loadPois(LoadMode.UPDATE_VISIBLE);
        }
      }
      // MAP_TYPE_NONE is the offline mode; the zoom animation ends in another idle event, which
      // loads again at the clamped zoom.
      if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NONE &&
          camera.zoom > AppSettings.getMaxOfflineZoom(appContext) &&
          MapProviderFactory.isOfflineSupported(appContext)) {
        googleMap.animateCamera(
            CameraUpdateFactory.zoomTo(AppSettings.getMaxOfflineZoom(appContext))); // keep within the offline map's maximum zoom
      }
      // Updated even during a search, so the first idle after onSearchCleared compares against the
      // latest zoom.
      lastZoom = camera.zoom;
    }
  };

  @Override protected int getLayoutResId() {return LayoutRes.fragment_map;}

  @Override
  public void showPois(List<PointOfInterest> pois) {
    // Set before replacePoiMarkers and zoomToPois, so the idle event caused by zoomToPois does not reload
    // over the search results.
    loadState = LoadState.BEING_SEARCHED;
    replacePoiMarkers(pois);
    zoomToPois(pois);
  }

  /**
   * The POI's marker must already be in visibleMarkers, not just staged in markersToAdd; otherwise
   * get returns null and onMarkerClick receives a null marker.
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  protected void showPoiOnMap(PointOfInterest poi) {
    markerClickListener.onMarkerClick(visibleMarkers.get(poi.getId()));
  }

  /**
   * Called when the tab visibility changes.
   *
   * @param tabIsHidden whether the tab is hidden.
   */
  @Override public void onHiddenChanged(boolean tabIsHidden) {
    super.onHiddenChanged(tabIsHidden);
    // Logs to both EventTracker and Firebase Analytics, and only when the tab becomes visible.
    if (!tabIsHidden) {
      EventTracker.logEvent(appContext, "map_shown");
      Bundle bundle = new Bundle();
      bundle.putString("category", "app_general");
      FirebaseAnalytics.getInstance(appContext).logEvent("map_tab_opened", bundle);
    }
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onResume() {
    super.onResume();
    //noinspection ConstantConditions
    toolbar.getBackground().setAlpha(255);
    // Permission can change in system settings while paused, so the my-location layer is synced on
    // each resume; before onMapReady googleMap is null and onMapReady does the same check.
    if (PermissionUtil.hasAllPermissions(appContext, PermissionUtil.LOCATION_PERMISSIONS)) {
      if (googleMap != null)
       googleMap.setMyLocationEnabled(true);
    } else {
      if (googleMap != null)
        googleMap.setMyLocationEnabled(false);
    }
    if (suggestions != null) {
      // After recreation the restored suggestions have no banners yet, so they are shown afresh.
      List<Suggestion> toShow = new ArrayList<>(suggestions);
      // bannerWrapper is null after onCreateView built a new view, so the restored list is emptied
      // to let showSuggestion's contains check pass and redraw each banner; otherwise every
      // showSuggestion call returns early.
      if (bannerWrapper == null) {
        suggestions.clear();
      }
      for (Suggestion s: toShow) {
        showSuggestion(s);
      }
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (googleMap != null) {
      outState.putParcelable("cameraPosition", googleMap.getCameraPosition());
    }
    // The cast holds because suggestions is created as an ArrayList and restored through
    // getParcelableArrayList.
    outState.putParcelableArrayList("displayedSuggestions", (ArrayList)suggestions);
  }

  @Override public void onMapReady(GoogleMap map) {
    // Only pan and zoom gestures stay on; rotation, tilt, built-in zoom controls, the map toolbar
    // and the my-location button are turned off.
    UiSettings settings = map.getUiSettings();
    settings.setZoomGesturesEnabled(true);
    settings.setMyLocationButtonEnabled(false);
    settings.setZoomControlsEnabled(false);
    settings.setRotateGesturesEnabled(false);
    settings.setMapToolbarEnabled(false);
    settings.setTiltGesturesEnabled(false);
    if (PermissionUtil.hasAllPermissions(appContext, PermissionUtil.LOCATION_PERMISSIONS)) {
      map.setMyLocationEnabled(true);
    } else {
      // Without location permission, an indefinite snackbar offers a button that opens this app's
      // system details page, where permissions are granted.
      Snackbar.make(
          rootView.findViewById(ResourceIds.fMap),
          StringResources.location_permission_hint,
          Snackbar.LENGTH_INDEFINITE).setAction(StringResources.settings,
          new OnClickListener() {
            @Override public void onClick(View v) {
              Intent i = new Intent();
              i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              i.setData(Uri.fromParts("package", appContext.getPackageName(), null));
              startActivity(i);
            }
          }).show();
    }
    // Bottom padding of 8 px keeps the map's logo and controls off the bottom edge.
    map.setPadding(0, 0, 0, 8);
    map.setInfoWindowAdapter(new MapFragment.PoiInfoWindowAdapter(appContext));
    map.setOnCameraIdleListener(cameraIdleListener);
    map.setOnMarkerClickListener(markerClickListener);
    // Tapping an open info window opens ProfileActivity for the POI; badge markers resolve to the
    // positive POI id.
    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
      @Override public void onInfoWindowClick(Marker m) {
        try {
          long poiId = getPoiIdFromMarker(m);
          Intent intent = new Intent(getActivity(), ProfileActivity.class);
          intent.putExtra("poiId", poiId);
          intent.putExtra("origin", "map");
          startActivity(intent);
        } catch (PoiNotFoundException e) {
          e.printStackTrace();
        }
      }
    });
    map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
      @Override public boolean onMyLocationButtonClick() {
        if (!LocationUtil.isLocationEnabled()) {
          MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
          builder.setMessage(StringResources.location_settings_dialog_message);
          AlertDialog dialog = builder.create();
          dialog.show();
        }
        return false;
      }
    });
    // Assigned after all listeners are set; other methods treat a null googleMap as "map not
    // ready" and skip their work.
    googleMap = map;
    // endSession here, or in one of the location callbacks, balances the startSession in
    // onCreateView.
    if (savedCameraPosition != null) { // re-draw map from saved camera
      map.moveCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition));
      SessionManager.endSession();
    } else {
      if (getActivity() != null) {
        final GoogleMap m = map;
        @SuppressLint("MissingPermission")
        Task<Location> task = LocationServices.getFusedLocationProviderClient(appContext).getLastLocation();
        task.addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
          @Override public void onSuccess(Location location) {
            if (m != null && location != null) {
              m.moveCamera(CameraUpdateFactory.newLatLngZoom(LocationUtil.toLatLng(location), 6));
            } else if (m != null && location == null) {
              Location userLocation = lastKnownLocation();
              m.moveCamera(CameraUpdateFactory.newLatLngZoom(LocationUtil.toLatLng(userLocation), 6));
            }
            SessionManager.endSession();
          }
        });
        task.addOnFailureListener(getActivity(), new OnFailureListener() {
          @Override public void onFailure(Exception e) {
            if (m != null) {
              Location userLocation = lastKnownLocation();
              m.moveCamera(CameraUpdateFactory.newLatLngZoom(LocationUtil.toLatLng(userLocation), 6));
            }
            SessionManager.endSession();
          }
        });
      }
    }
    // Needs googleMap set above; this clears the map and starts the first REFRESH load.
    onCategoryChanged((SyncEntity)getSelectedCategory());
    // Restores the saved map type without logging; a saved OFFLINE type with no downloaded maps
    // shows the offline dialog.
    applyMapType(MapTypeOption.forType(appContext, AppSettings.getMapType(appContext)), false);
  }

  @SuppressLint("MissingPermission")
  public void moveToUserLocation(final float zoom) {
    @SuppressLint("MissingPermission") Task<Location> task = fusedLocationClient.getLastLocation();
    task.addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
      @Override public void onComplete(Task<Location> task) {
        if (!task.isSuccessful()) {
          return;
        }
        Location location = task.getResult();
        if (googleMap != null && location != null) {
          googleMap.moveCamera(CameraUpdateFactory
              .newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom));
        }
      }
    });
  }

  /**
   * Clearing the map removes every marker, circle and tile overlay at once, so the offline overlay
   * is re-added and visibleMarkers emptied to match.
   */
  @Override protected void onCategoryChanged(SyncEntity category) {
    if (googleMap != null && loadState != LoadState.BEING_SEARCHED) {
      googleMap.clear();
      // Re-adds the offline tile overlay right after googleMap.clear(), but only when the map type is
      // offline.
      addOfflineOverlay();
      visibleMarkers.clear();

      // -1: the category around the user's own location
      if (getSelectedCategory().getCategoryId() == -1) {

        //Try to show the accuracy circle first.
        showAccuracyCircle(AppSettings.getAccuracyRadius(appContext));

        //move to user's location
        if (googleMap.getCameraPosition().zoom > 7) {
          moveToUserLocation(7);
        }
      } else {

        if (accuracyCircle != null) {
          accuracyCircle.remove(); //remove accuracy circle
        }
      }
      loadPois(LoadMode.REFRESH);
    }
  }

  /**
   * appContext is the attaching context, available before onCreateView and onMapReady need it.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    appContext = context;
  }

  @Override protected void onSearchCleared() {
    loadState = LoadState.DEFAULT;
    loadPois(LoadMode.REFRESH);
  }

  /**
   * The most recent load; starting a new load cancels it.
   */
  private AsyncTask poiLoadTask;

  /**
   * onPreExecute reads the visible region and shows progress on the UI thread, doInBackground
   * queries and posts marker work, and onPostExecute passes the list to setResults and hides
   * progress.
   */
  private void loadPois(final int mode) {
    if (poiLoadTask != null && poiLoadTask.isCancelled() == false) {
      poiLoadTask.cancel(true);
    }
    // Returns after cancelling, so with no selected category the old load stops and no new one
    // starts.
    if (getSelectedCategory() == null) return;
    poiLoadTask = new AsyncTask<Boolean, Boolean, List<PointOfInterest>>() {

      VisibleRegion visibleRegion;

      @Override protected List<PointOfInterest> doInBackground(Boolean... booleans) {
        List<PointOfInterest> poiList = new ArrayList<>();
        try {
          // Cancellation is checked between steps so a superseded load posts no marker work.
          if (isCancelled()) return poiList;

          // visibleRegion stays null when googleMap was null in onPreExecute; the exception below
          // is caught and an empty list returned.
          if (visibleRegion != null) {
            poiList = poiRepository.getPoisForCategory((SyncEntity) getSelectedCategory(), new BoundingBox(visibleRegion));
          } else
            throw new PoiNotFoundException("No visable region");
          if (isCancelled()) return poiList;
          if (poiList == null) return poiList;

          if (mode == LoadMode.UPDATE_VISIBLE) {
            addPoiMarkers(poiList, visibleRegion);
          }
          if (isCancelled()) return poiList;

          if (mode == LoadMode.REFRESH) {
            replacePoiMarkers(poiList);
          }
        } catch (CypherException e) {
          e.printStackTrace();
        } catch (PoiNotFoundException e) {
          e.printStackTrace();
        }
        return poiList;
      }

      // THREAD_POOL_EXECUTOR runs loads in parallel instead of queuing them on AsyncTask's default
      // serial executor.
      public AsyncTask<Boolean, Boolean, List<PointOfInterest>> executeAsync(Boolean initialLoad) {
        return this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, initialLoad);
      }

      @Override protected void onPreExecute() {
        super.onPreExecute();
        SessionManager.startSession();
        if (googleMap != null) {
          visibleRegion = googleMap.getProjection().getVisibleRegion();
          loadingProgress.setVisibility(View.VISIBLE);
        }
      }

      @Override protected void onPostExecute(List<PointOfInterest> poiList) {
        super.onPostExecute(poiList);
        MapFragment.this.setResults(poiList);
        loadingProgress.setVisibility(View.GONE);
        SessionManager.endSession();
      }

      @Override protected void onCancelled(List<PointOfInterest> poiList) {
        super.onCancelled(poiList);
        // A cancelled task skips onPostExecute, so the increment from onPreExecute is paired here.
        SessionManager.endSession();
      }
    }.executeAsync(true);
  }

  /**
   * For each POI not yet visible or staged, adds a transparent marker, plus a badge under the
   * negated id when getMarkerFlags is above 0; e.g. a featured favourite, id 42, gets flags 6 and
   * a badge keyed -42.
   */
  private void addPoiMarkers(final List<PointOfInterest> poiList, final VisibleRegion visibleRegion) {
    if (googleMap == null || poiList == null) return;

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (PointOfInterest poi : poiList) {
          if (visibleMarkers.get(poi.getId()) == null && markersToAdd.get(poi.getId()) == null) {
              markersToAdd.putIfAbsent(poi.getId(), googleMap.addMarker(buildMarker(poi)));
          }
          int flags = getMarkerFlags(poi);
          if (flags > 0) {
            try {
              if (visibleMarkers.get(-poi.getId()) == null && markersToAdd.get(-poi.getId()) == null) {
                markersToAdd.putIfAbsent(-poi.getId(), googleMap.addMarker(buildBadgeMarker(poi, flags)));
              }
            } catch (Exception e) {}
          }
        }

        for (Map.Entry<Long, Marker> markerEntry : visibleMarkers.entrySet()) {
          // A badge shares its POI's position, so it leaves the region together with its POI
          // marker.
          if (!visibleRegion.latLngBounds.contains(markerEntry.getValue().getPosition())) {
            markersToRemove.putIfAbsent(markerEntry.getKey(), markerEntry.getValue());
          }
        }
      }
    });
    // The staging runnable is posted before animateMarkers' first zero-delay steps, so those steps
    // already see the new entries.
    animateMarkers();
  }


  /**
   * When leaving offline mode, the offline tiles go through the overlay reference if one exists,
   * otherwise by clearing everything on the map.
   */
  private void setMapType(int mapType) {
    if (googleMap == null) return;
    final int oldMapType = googleMap.getMapType();
    googleMap.setMapType(mapType);
    if (oldMapType == GoogleMap.MAP_TYPE_NONE) { // leaving the offline map
      if (offlineTileOverlay == null) {
        googleMap.clear();
      } else {
        offlineTileOverlay.remove();
      }
    }
  }

  /**
   * The chosen type is saved first, even OFFLINE without downloaded maps, where the dialog then
   * switches back to NORMAL; showDialog only decides whether the change is logged.
   */
  private void applyMapType(MapTypeOption option, boolean showDialog) {
    AppSettings.setMapType(appContext, option.getType());
    Bundle bundle = new Bundle();
    bundle.putString("category", "map");
    if (option.getType() == MapTypeOption.MapType.NORMAL) {
      setMapType(GoogleMap.MAP_TYPE_NORMAL);
      copyrightView.setVisibility(View.GONE);
      if (showDialog) {
        EventTracker.logMapType(appContext, "map_type_changed", "normal");
        bundle.putString("map_type", "normal");
        FirebaseAnalytics.getInstance(appContext).logEvent("map_type_changed", bundle);
      }
    }
    if (option.getType() == MapTypeOption.MapType.SATELLITE) {
      setMapType(GoogleMap.MAP_TYPE_SATELLITE);
      copyrightView.setVisibility(View.GONE);
      if (showDialog) {
        EventTracker.logMapType(appContext, "map_type_changed", "satellite");
        bundle.putString("map_type", "satellite");
        FirebaseAnalytics.getInstance(appContext).logEvent("map_type_changed", bundle);
      }
    }
    if (option.getType() == MapTypeOption.MapType.OFFLINE) {
      if (MapProviderFactory.hasOfflineMaps(appContext)) {
        enableOfflineMap();
        copyrightView.setVisibility(View.VISIBLE);
        if (showDialog) {
          EventTracker.logMapType(appContext, "map_type_changed", "offline");
          bundle.putString("map_type", "offline");
          FirebaseAnalytics.getInstance(appContext).logEvent("map_type_changed", bundle);
        }
      } else {
        showOfflineDialog();
      }
    }
  }

  /**
   * The snippet holds the POI id as text, the fallback getPoiIdFromMarker uses for markers not yet
   * in visibleMarkers.
   */
  private MarkerOptions buildMarker(PointOfInterest poi) {
    int position = poi.getCategoryId();
    if (((SyncEntity)getSelectedCategory()).isVisible()) {
      position = poi.getSubcategoryId();
    }
    MarkerOptions options = new MarkerOptions();
    options.snippet(String.valueOf(poi.getId()));
    options.position(poi.getLatLng());
    options.title(poi.getName());
    // Priority is cast to int, so 2.7 becomes 2.
    options.zIndex((int)poi.getPriority());
    options.alpha(0f); // start transparent, faded in later
    options.icon(BitmapDescriptorFactory.fromResource(IconResolver.getMarkerIcon(position)));
    return options;
  }

  /**
   * Drawn one z-level above the POI marker, e.g. priority 3 gives the marker 3 and the badge 4;
   * callers catch any exception and skip the badge.
   */
  private MarkerOptions buildBadgeMarker(PointOfInterest poi, int markerType) throws IllegalAccessException, NoSuchFieldException {
    MarkerOptions markerBadge = new MarkerOptions();
    markerBadge.snippet(String.valueOf(poi.getId()));
    markerBadge.position(poi.getLatLng());
    markerBadge.title(poi.getName());
    markerBadge.alpha(0f); // start transparent, faded in later
    markerBadge.zIndex((int)poi.getPriority()+1);
    markerBadge.icon(BitmapDescriptorFactory.fromResource(IconResolver.getBadgeIcon(markerType)));
    return markerBadge;
  }

  /**
   * Returns a fixed centre, not a device fix: the secondary-country centre when the only chosen
   * country is that code, the default centre otherwise.
   */
  private Location lastKnownLocation() {
    List userCountry = AppSettings.getCountries(appContext);
    if (userCountry.size() == 1 && userCountry.get(0).equals(CountryCodes.SECONDARY_COUNTRY))
      return AnchorLocations.SECONDARY_COUNTRY_CENTER;
    else
      return AnchorLocations.DEFAULT_CENTER;
  }

  /**
   * Returns the key of the visible marker whose getId() matches. 0 means no match, and then marker.getSnippet()
   * is parsed instead. Any exception becomes PoiNotFoundException. Badge keys come back positive,
   * so -42 gives 42.
   */
  private long getPoiIdFromMarker(Marker marker) throws PoiNotFoundException {
    long poiId = 0;
    try {
      // Marker ids are compared by a linear scan; a marker still in markersToAdd is not found, so
      // its snippet, which always holds the positive POI id, is used.
      for ( Map.Entry<Long, Marker> entry : visibleMarkers.entrySet()) {
        if (entry.getValue().getId().equals(marker.getId())) {
          poiId = entry.getKey();
          break;
        }
      }
      // A snippet outside the int range throws and ends as PoiNotFoundException.
      if (poiId == 0) poiId = Integer.parseInt(marker.getSnippet());
    } catch (Exception e) {
      e.printStackTrace();
      throw new PoiNotFoundException("Can't find Poi ID in visible markers");
    }
    return poiId < 0 ? (-1)*poiId : poiId;
  }

  /**
   * Sums bit values: active deal 1, featured 2, favourite 4, so a featured POI with a deal gives
   * 3; 0 means no badge.
   */
  private int getMarkerFlags(PointOfInterest poi) {
    int flags = 0;
    if (poi.getActiveDeal(appContext) != null) flags += 1;
    if (poi.isFeatured()) flags += 2;
    if (bookmarkStore.isFavourite(poi)) flags += 4;
    return flags;
  }

  /**
   * Glide target of 400 by 160; once the image arrives it is cached and the info window reopened,
   * so getInfoContents runs again and finds it.
   */
  private class MarkerIconTarget extends CustomTarget<Drawable> {
    Long poiId;
    Marker marker;

    MarkerIconTarget(Long poiId, Marker marker) {
      super(400, 160);
      this.poiId = poiId;
      this.marker = marker;
    }

    @Override
    public void onResourceReady(Drawable resource,
        Transition<? super Drawable> transition) {
      markerIcons.put(poiId, resource);
      marker.showInfoWindow();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
      markerIconTargets.remove(poiId);
      markerIcons.remove(poiId);
    }
  }

  /**
   * getInfoWindow returns null, so the map draws its default frame around the view from
   * getInfoContents; poi is shared between getInfoContents and bindInfoContent.
   */
  public class PoiInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private PointOfInterest poi;
    private Typeface typeface;
    private List<Deal> deals;
    private Context context;

    public PoiInfoWindowAdapter(Context context) {
      this.context = context;
    }

    /**
     * The marker kept in a reused target is the one from the first call for that POI.
     */
    private MarkerIconTarget loadMarkerImage(Long poiId, Marker marker) {
      MarkerIconTarget target;
      target = (MarkerIconTarget)markerIconTargets.get(poiId);
      if (target == null) {
        target = new MarkerIconTarget(poiId, marker);
        markerIconTargets.put(poiId, target);
      }
      return target;
    }

    /**
     * poi is the one loaded by getInfoContents() for the current marker. If it is null, there is nothing to
     * bind.
     */
    private void bindInfoContent(View infoWindowView) {
      if (poi == null)
        return;
      deals = poi.getDeals(context);
      TextView promotionView = (TextView)infoWindowView.findViewById(ResourceIds.tvPromotion);
      promotionView.setTypeface(typeface);

      if (poi.getPromotion() != null) {
        promotionView.setText(poi.getPromotion());
        promotionView.setVisibility(View.VISIBLE);
      }
      View bookableView = infoWindowView.findViewById(ResourceIds.ivBookable);
      if (poi.isBookable(getActivity())) {
        bookableView.setVisibility(View.VISIBLE);
      } else {
        bookableView.setVisibility(View.GONE);
      }

      // Deals replace the promotion text: one deal shows its title plus the deal label, more than
      // one formats deals_from with the first deal's title.
      if (deals != null && deals.size() > 0) {
        if (deals.size() == 1) {
          promotionView.setText(deals.get(0).getTitle() + " " + getString(StringResources.deal));
        } else {
          promotionView.setText(String.format(getString(StringResources.deals_from), deals.get(0).getTitle()));
        }
        promotionView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public View getInfoContents(Marker marker) {
      typeface = ResourcesCompat.getFont(context, FontIds.axiforma);
      View infoWindowView = LayoutInflater.from(this.context).inflate(LayoutRes.map_info_window, null);
      TextView titleView = (TextView)infoWindowView.findViewById(ResourceIds.tvTitle);
      titleView.setText(marker.getTitle());
      titleView.setTypeface(typeface);
      TextView promotionView = (TextView)infoWindowView.findViewById(ResourceIds.tvPromotion);
      promotionView.setTypeface(typeface);
      try {
        long poiId = getPoiIdFromMarker(marker);
        ImageView imageView = (ImageView)infoWindowView.findViewById(ResourceIds.ivImage);
        Drawable image = markerIcons.get(poiId);
        // poi is fetched for every marker, so bindInfoContent binds this marker's POI.
        poi = poiRepository.getPoi(poiId);
        // On the first call only the title is filled; when Glide delivers, the target reopens the
        // window and this branch binds the image and the other fields.
        if (image == null) { // load the image; the info window is shown again once it is ready
          if (poi != null) {
            Glide.with(context).load(poi.getImageUrl()).into(loadMarkerImage(poiId, marker));
          }
        } else {
          imageView.setVisibility(android.view.View.VISIBLE);
          imageView.setImageDrawable(image);
          bindInfoContent(infoWindowView);
        }
      } catch (PoiNotFoundException e) {
        e.printStackTrace();
      }
      return infoWindowView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
      return null;
    }
  }

  class PoiNotFoundException extends Exception {
    public PoiNotFoundException(String s) {
      super(s);
    }
  }

  /**
   * Zooms the camera so that all given POIs are visible.
   * @param showingPoiList a list of poi's to create the bound of
   */
  private void zoomToPois(List<PointOfInterest> showingPoiList) {
    // An empty list returns early; LatLngBounds.Builder.build throws when no point was included.
    if (showingPoiList.size() ==  0) return;

    /* Center camera to location bounds */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for(PointOfInterest p : showingPoiList) {
      builder.include(new LatLng(p.getLatitude(), p.getLongitude()));
    }
    LatLngBounds bounds = builder.build();
    // googleMap must be set; 100 px padding keeps edge markers off the screen border.
    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
    googleMap.animateCamera(cu);
  }

  /**
   * Like addPoiMarkers, but every visible key missing from this list is faded out, including
   * badges of POIs whose flags dropped to 0; e.g. with 42 and -42 visible and 42 now unflagged,
   * -42 is removed.
   */
  private void replacePoiMarkers(final List<PointOfInterest> poiList) {
    final List<Long> shownIds = new ArrayList<>();
    if (googleMap == null || poiList == null) return;

    mainHandler.post(new Runnable() {
      @Override public void run() {
        for (PointOfInterest poi : poiList) {
          if (visibleMarkers.get(poi.getId()) == null && markersToAdd.get(poi.getId()) == null) {
            markersToAdd.putIfAbsent(poi.getId(), googleMap.addMarker(buildMarker(poi)));
          }
          shownIds.add(poi.getId());
          int flags = getMarkerFlags(poi);
          if (flags > 0) {
            try {
              if (visibleMarkers.get(-poi.getId()) == null && markersToAdd.get(-poi.getId()) == null) {
                markersToAdd.putIfAbsent(-poi.getId(), googleMap.addMarker(buildBadgeMarker(poi, flags)));
              }
              // Reached only when the badge build did not throw, so a failed build also marks an
              // existing badge for removal.
              shownIds.add(-poi.getId());
            } catch (Exception e) {}
          }
        }

        // Calling keySet through AbstractMap binds to the Set-returning signature rather than
        // ConcurrentHashMap's KeySetView one, which older Android runtimes lack.
        for (Long id : ((AbstractMap<Long, Marker>) visibleMarkers).keySet()) {
          if (!shownIds.contains(id)) {
            markersToRemove.putIfAbsent(id, visibleMarkers.get(id));
          }
        }
      }
    });
    animateMarkers();
  }


  /**
   * Five steps of 0.2 take alpha from 0 to 1 or from 1 to 0 (0, 0.2, …, 1.0), clamped at the ends.
   * Steps are posted 75 ms apart on mainHandler, about 375 ms in total. The last runnable moves
   * added markers into visibleMarkers and deletes the faded ones.
   */
  private void animateMarkers() {
    // Overlapping calls each post their own steps, so alpha can move by 0.4 within one 75 ms slot;
    // the clamps keep it within 0 to 1.
    for (int i = 0; i < 5; i++) {
      mainHandler.postDelayed(new Runnable() {
        @Override public void run() {
          for (Map.Entry<Long, Marker> markerEntry : markersToRemove.entrySet()) {
            float alpha = markerEntry.getValue().getAlpha();
            markerEntry.getValue().setAlpha(Math.max(alpha - 0.2f, 0f));
          }
        }
      }, i * 75);
      mainHandler.postDelayed(new Runnable() {
        @Override public void run() {
          for (Map.Entry<Long, Marker> markerEntry : markersToAdd.entrySet()) {
            float alpha = markerEntry.getValue().getAlpha();
            markerEntry.getValue().setAlpha(Math.min(alpha + 0.2f, 1f));
          }
        }
      }, i * 75);
    }
    // Additions are merged before removals run, and both staging maps are emptied so the next load
    // starts clean.
    mainHandler.postDelayed(new Runnable() {
      @Override public void run() {
        visibleMarkers.putAll(markersToAdd);
        markersToAdd.clear();
        for (Map.Entry<Long, Marker> markerEntry : markersToRemove.entrySet()) {
          removeMarker(markerEntry.getValue());
          visibleMarkers.remove(markerEntry.getKey());
        }
        markersToRemove.clear();
      }
    }, 5 * 75);
  }

  /**
   * animateMarkers calls this before deleting the key from visibleMarkers, so the lookup still
   * finds the POI id; a failed lookup still removes the marker from the map.
   */
  public void removeMarker(Marker marker) {
    try {
      long markerId = getPoiIdFromMarker(marker);
      markerIcons.remove(markerId);
      markerIconTargets.remove(markerId);
    } catch (PoiNotFoundException ignored) {
    }
    marker.remove();
  }

  private interface LoadMode {

    int REFRESH = 0; // show the loaded POIs and remove every other marker
    int UPDATE_VISIBLE = 1; // add the loaded POIs and remove markers outside the visible region
  }

  private interface LoadState {

    int DEFAULT = 0;
    int BEING_SEARCHED = 2; // search results are shown on the map
  }

  /**
   * The suggestion is added to the list before building so contains() blocks repeats; any
   * exception removes it again, and since addView is the last step no partial banner stays.
   */
  public void showSuggestion(Suggestion suggestion) {
    if (suggestion == null || suggestions.contains(suggestion))
      return;
    try {
      suggestions.add(suggestion);
      final SuggestionStateDao stateDao = new SuggestionStateDao(getActivity());
      bannerWrapper = (LinearLayout) rootView.findViewById(ResourceIds.wrapperBanner);
      LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated against bannerWrapper for its layout params but not attached; addView at the end
      // attaches it.
      final View banner = inflater.inflate(LayoutRes.banner, bannerWrapper, false);
      banner.setId((int)suggestion.getSuggestionId());

      final ImageView iconView = (ImageView) banner.findViewById(ResourceIds.ivBannerIcon);
      final TextView titleView = (TextView) banner.findViewById(ResourceIds.tvBannerText);
      final ImageView imageView = (ImageView) banner.findViewById(ResourceIds.ivBannerImage);
      bannerWrapper.setVisibility(View.VISIBLE);
      // Panel height is the 30 dp peek plus one banner height per suggestion, e.g. banners of 120
      // px and two suggestions give peek plus 240 px.
      slidingLayout.setPanelHeight(bannerPeekHeight() + banner.getLayoutParams().height * suggestions.size());
      banner.setBackgroundColor(getResources().getColor(suggestion.getColorResource()));
      if (suggestion.getMenuIconId() != 0) {
        iconView.setVisibility(android.view.View.VISIBLE);
        iconView.setImageDrawable(getResources().getDrawable(IconResolver.getIconResource(suggestion.getMenuIconId())));
      } else {
        iconView.setVisibility(View.INVISIBLE);
      }
      // An image URL hides the menu icon and shows the Glide-loaded image in its place.
      if (suggestion.getImageUrl() != null && !suggestion.getImageUrl().isEmpty()) {
        iconView.setVisibility(View.INVISIBLE);
        Glide.with(appContext).load(suggestion.getImageUrl()).into(imageView);
        imageView.setVisibility(android.view.View.VISIBLE);
      } else {
        imageView.setVisibility(android.view.View.GONE);
      }

      final LocalizedSuggestion localized = new LocalizedSuggestion(appContext, suggestion);
      if (!localized.getLocalizedTitle().isEmpty()) {
        // Shown without a distance first, then replaced once the last known location arrives.
        titleView.setText(localized.getDescriptionWithDistance(null));

        LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
          @Override
          public void onSuccess(Location location) {
                titleView.setText(localized.getDescriptionWithDistance(location));
          }
        });

        if (suggestion.getTextColor() != null && !suggestion.getTextColor().isEmpty()) {
          // Color.parseColor throws on an unparsable string, which reaches the outer catch and
          // drops the suggestion; hasWhiteText overrides the parsed colour, and a missing colour
          // gives white.
          titleView.setTextColor(Color.parseColor(suggestion.getTextColor()));
          if (suggestion.hasWhiteText()) {
            titleView.setTextColor(getResources().getColor(ColorRes.white));
          }
        } else {
          titleView.setTextColor(getResources().getColor(ColorRes.white));
        }
      }

      // A tap opens the detail dialog when a localized description exists, otherwise runs the
      // suggestion's action; either way the banner goes and the suggestion is saved as shown.
      banner.setOnClickListener(new android.view.View.OnClickListener() {
        @Override public void onClick(View view) {
          if (!localized.getLocalizedDescription().isEmpty()) {
            SuggestionDialogFragment dialog = SuggestionDialogFragment.newInstance(suggestion);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(dialog, "SuggestionDialog");
            // commitAllowingStateLoss lets the dialog open even after the fragment's state was
            // saved.
            transaction.commitAllowingStateLoss();
          } else {
            SuggestionActions.openSuggestion(getActivity(), suggestion);
          }
          removeSuggestion(banner, suggestion);
          suggestion.setShown(true);
          stateDao.saveState(suggestion);
        }
      });
      GestureDetector gestureDetector = new GestureDetector(getActivity(), new SwipeGestureListener());
      // A swipe slides the banner out; SuggestionAnimationListener then does the same removal and
      // saving as a tap.
      banner.setOnTouchListener(new SuggestionTouchListener(this, gestureDetector, banner, suggestion, suggestion, stateDao));
      bannerWrapper.addView(banner);
    } catch (Exception e) {
      suggestions.remove(suggestion);
    }
  }

  /**
   * Does nothing once the fragment is detached; the banner is hidden rather than removed from
   * bannerWrapper, and the panel shrinks by one banner height.
   */
  final void removeSuggestion(View banner, Suggestion suggestion) {
    if (isAdded()) {
      suggestions.remove(suggestion);
      banner.setVisibility(View.GONE);
      slidingLayout.setPanelHeight(bannerPeekHeight() + banner.getLayoutParams().height * suggestions.size());
    }
  }

  private int bannerPeekHeight() { return (int) DisplayUtils.dpToPx(getActivity(), 30); }

  /**
   * Only in offline mode (MAP_TYPE_NONE); the new overlay replaces the stored reference.
   */
  private void addOfflineOverlay() {
    if (googleMap != null && googleMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
      TileOverlayOptions offlineOverlay = new TileOverlayOptions();
      offlineOverlay.tileProvider(MapProviderFactory.createTileProvider(appContext));
      offlineTileOverlay = googleMap.addTileOverlay(offlineOverlay);
    }
  }

  @SuppressLint("MissingPermission")
  private void showAccuracyCircle(final int radius) {
    @SuppressLint("MissingPermission") Task<Location> task = fusedLocationClient.getLastLocation();
    task.addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
      @Override public void onComplete(Task<Location> task) {
        if (!task.isSuccessful()) {
          return;
        }
        Location location = task.getResult();
        if (googleMap != null && location != null) {
          CircleOptions options = new CircleOptions();
          options.center(new LatLng(location.getLatitude(), location.getLongitude()));
          options.radius(radius);
          options.strokeColor(0x9900A3D0);
          options.strokeWidth(2);
          options.fillColor(0x1000A3D0);
          accuracyCircle = googleMap.addCircle(options);
        }
      }
    });
  }

  private void setupMapTypeFab() {
    mapTypeFab = (AnimatedFloatingActionButton) rootView.findViewById(ResourceIds.fabMapType);
    // Create material sheet FAB
    View sheetContent = rootView.findViewById(ResourceIds.fab_sheet);
    View overlay      = rootView.findViewById(ResourceIds.overlay);
    int sheetColor    = ContextCompat.getColor(getActivity(), ColorRes.white);
    int fabColor      = ContextCompat.getColor(getActivity(), ColorRes.white);

    // Links the floating button, its sheet and the dimming overlay, so a tap on the button opens
    // the sheet and hideSheet closes it.
    materialSheet = new MaterialSheetFab<>(mapTypeFab, sheetContent, overlay, sheetColor, fabColor);
    materialSheet.setEventListener(new MaterialSheetFabEventListener() {
      @Override public void onShowSheet() { }

      @Override public void onHideSheet() { }
    });

    MapTypeOption option = MapTypeOption.forType(appContext, AppSettings.getMapType(appContext));
    mapTypeFab.setImageDrawable(ContextCompat.getDrawable(getActivity(), option.getIconRes()));
    mapTypeFab.getDrawable()
        .setColorFilter(ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);

    // Populate sheet with map type options
    for (MapTypeOption mapType : MapTypeOption.listAvailable(appContext)) {
      LinearLayout parent = (LinearLayout) rootView.findViewById(ResourceIds.lFabSheetContent);
      TextView tv = new TextView(getActivity());
      tv.setTextAppearance(getActivity(), StyleRes.TextAppearance_MaterialSheetFab_Sheet_Item);
      tv.setText(mapType.getLabel());
      tv.setTypeface(ResourcesCompat.getFont(getActivity(), FontIds.axiforma));
      tv.setPadding(16, 8, 16, 8);
      tv.setGravity(Gravity.CENTER_VERTICAL);
      tv.setCompoundDrawablesWithIntrinsicBounds(mapType.getIconRes(), 0, 0, 0);
      tv.getCompoundDrawables()[0].setColorFilter(
          ContextCompat.getColor(getActivity(), ColorRes.icon_dark), PorterDuff.Mode.MULTIPLY);
      tv.setTag(mapType.getType().toString());
      tv.setOnClickListener(mapTypeClickListener);
      parent.addView(tv);
    }
  }

  /**
   * Both buttons fall back to the NORMAL type without logging; Yes also opens
   * OfflineMapSettingsActivity.
   */
  private void showOfflineDialog() {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
    builder.setMessage(StringResources.offline_map_alert).setTitle(StringResources.offline_map);
    final AlertDialog dialog = builder.create();
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringResources.no),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            applyMapType(MapTypeOption.forType(appContext, MapTypeOption.MapType.NORMAL), false);
          }
        });

    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringResources.yes),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            Intent mbtilesDown = new Intent(appContext, OfflineMapSettingsActivity.class);
            startActivity(mbtilesDown);
            dialog.dismiss();
            applyMapType(MapTypeOption.forType(appContext, MapTypeOption.MapType.NORMAL), false);
          }
        });
    dialog.show();
  }

  private void enableOfflineMap() {
    // Does nothing when the map is not ready or already offline; MAP_TYPE_NONE hides the base map
    // so only the overlay tiles draw.
    if (googleMap != null && googleMap.getMapType() != GoogleMap.MAP_TYPE_NONE) {
      copyrightView.setVisibility(View.VISIBLE);
      googleMap.setMapType(GoogleMap.MAP_TYPE_NONE); // Hide the other layer
      TileOverlayOptions offlineOverlay = new TileOverlayOptions();
      offlineOverlay.tileProvider(MapProviderFactory.createTileProvider(appContext));
      offlineTileOverlay = googleMap.addTileOverlay(offlineOverlay);
      if (googleMap.getCameraPosition().zoom > AppSettings.getMaxOfflineZoom(appContext)) {
        googleMap.animateCamera(
            CameraUpdateFactory.zoomTo(AppSettings.getMaxOfflineZoom(appContext))); // don't allow zoom beyond the offline map's maximum zoom
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Runs before onMapReady and every listener that needs mainHandler, the DAOs or
    // fusedLocationClient.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // A new view has no banners yet; the retained instance may still hold the old view's wrapper.
    bannerWrapper = null;
    if (savedInstanceState != null) {
      savedCameraPosition = (CameraPosition) savedInstanceState.getParcelable("cameraPosition");
      // getParcelableArrayList returns null when the key is absent, a case onResume checks for.
      suggestions = savedInstanceState.getParcelableArrayList("displayedSuggestions");
    }
    mainHandler = new Handler(Looper.getMainLooper());

    poiRepository = new PoiDao2(getActivity().getApplicationContext());
    bookmarkStore = new FavouriteDao(getActivity().getApplicationContext());

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      childFragmentManager = getChildFragmentManager();
    } else {
      childFragmentManager = getChildFragmentManager();
    }

    // Balanced by the decrement in onMapReady, or in its location callbacks.
    SessionManager.startSession();
    mapFragment = (SupportMapFragment) childFragmentManager.findFragmentById(ResourceIds.fMap);
    // The map fragment is part of this layout; getMapAsync later calls onMapReady on the main
    // thread.
    mapFragment.getMapAsync(this);

    loadingProgress = (ProgressBar)rootView.findViewById(ResourceIds.pbPoiLoading);
    fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
    // Needs rootView, which is assigned above.
    setupMapTypeFab();

    copyrightView = (TextView) rootView.findViewById(ResourceIds.tvOSMCopyright);
    copyrightView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        Intent browserIntent =
            new Intent( "android.intent.action.VIEW", Uri.parse("http://www.openstreetmap.org/copyright"));
        IntentUtils.startActivityOrWarn(getActivity(), browserIntent);
      }
    });

    View locationButton = rootView.findViewById(ResourceIds.btFocusUserLocation);
    locationButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        moveToUserLocation(16);
      }
    });

    return rootView;

  }
}
