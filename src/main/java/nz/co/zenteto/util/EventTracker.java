/*
 * Builds analytics events as JSON and stores each one as an outbox sync item. Every public log
 * method calls buildEvent for the common fields, adds its own keys and then passes the event to
 * attachLocationOrFetch. When no Location is supplied, that method asks the fused location
 * provider for the last known location, and attachLocation runs only when that request finishes.
 * attachLocation adds location fields, inserts a SyncItem through UserInputDao and sends the event
 * name to Flurry. JSONExceptions are swallowed, so a failing event is dropped without notice.
 */
package nz.co.zenteto.util;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.flurry.android.FlurryAgent;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import nz.co.zenteto.dao.UserInputDao;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.data_and_sync.entity.MenuCategory;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedTitle;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.poi.adapter.PoiSearchPresenter;

/**
 * Event tracking
 */

public class EventTracker {

    /**
     * Only used for wifi network events; the same object is returned, and a JSONException leaves
     * it without a network key.
     */
    private static JSONObject addNetworkName(Context context, JSONObject event) {
        WifiInfo wifiInfo = ConnectivityHelper.getWifiInfo(context);
        if (wifiInfo != null) {
            try {
                if (wifiInfo.getSSID() != null) {
                    event.put("network", wifiInfo.getSSID().replace("\"", "")); // SSID is wrapped in double quotes
                }
            } catch (JSONException e) {
            }
        }
        return event;
    }

    /**
     * A null or empty name throws, so the caller's catch drops the whole event. The name is
     * lowercased and "active" is always 1.
     */
    private static JSONObject buildEvent(Context context, String eventName, String fromWhere) throws JSONException {
        if (eventName == null || eventName.isEmpty()) {
            throw new JSONException("eventName can't be empty");
        }

        String what = eventName.toLowerCase();
        JSONObject event = new JSONObject();
        event.put("what", what);

        if (fromWhere != null && !fromWhere.isEmpty()) {
            event.put("from_where", fromWhere);
        }
        // The timestamp is set here, so an event stored later after a location fetch still carries
        // the time it was built.
        event.put("timestamp", TimeUtils.currentTimeSeconds());
        event.put("active", 1);

        return event;
    }

    /**
     * Inserts a sync item for the event, with the coordinates if they are given.
     *
     * @param coordinates can be null
     */
    private static void attachLocation(Context context, JSONObject event, Location coordinates) throws JSONException {
        // With org.json, putting null removes the key, so an event with no location has no
        // latitude or longitude at all.
        if (coordinates == null) {
            event.put("latitude", null);
            event.put("longitude", null);
        } else {
            event.put("latitude", coordinates.getLatitude());
            event.put("longitude", coordinates.getLongitude());
            try {
                // Accuracy is rounded to two decimals; if rounding throws NumberFormatException,
                // the raw float is stored.
                event.put("accuracy", NumberUtil.roundToTwoDecimals(coordinates.getAccuracy()));
            } catch (NumberFormatException nfe) {
                event.put("accuracy", coordinates.getAccuracy());
            }
            // Age is the elapsed-realtime gap truncated to whole seconds, so 2.5e9 ns is stored as
            // 2.
            long age = SystemClock.elapsedRealtimeNanos() - coordinates.getElapsedRealtimeNanos();
            event.put("location_age", TimeUnit.SECONDS.convert(age, TimeUnit.NANOSECONDS));
        }

        // The event is queued for sync under the "event_tracking" type; this is the only place
        // events are stored.
        SyncItem syncItem = new SyncItem(event, "event_tracking");
        UserInputDao inputDao = new UserInputDao(context);
        inputDao.insertEntry(syncItem);

        // Flurry receives only the lowercased event name, not the other fields.
        FlurryAgent.logEvent(JsonUtil.optString(event, "what"));
    }

    /**
     * A given location is stored right away. Otherwise storing happens later on the task callback,
     * so the event object must not be changed after this call. A successful request may deliver a
     * null location, and a failed one stores the event with none.
     */
    private static void attachLocationOrFetch(final Context context, final JSONObject event, final Location coordinates) throws JSONException {
        if (coordinates != null) {
            attachLocation(context, event, coordinates);
        } else {
            // fetch the last known location before storing the event
            Task<Location> locationTask = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
            locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location coordinates) {
                    try {
                        attachLocation(context, event, coordinates);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            locationTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception ex) {
                    try {
                        attachLocation(context, event, null); // store the event without a location
                    } catch (JSONException e) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Records the entity's display path, type id and resolved language; menuOption must not be
     * null, because only JSONException is caught.
     */
    public static void logMenuOption(Context context, String eventName, SyncEntity menuOption) {
        try {
            JSONObject event = buildEvent(context, eventName, null);
            event.put("menu_option", menuOption.getDisplayPath());
            event.put("category_id", menuOption.getTypeId());
            LocalizedTitle localizedTitle = new LocalizedTitle(context, menuOption);
            event.put("language", localizedTitle.resolveLanguage());
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }

    }

    /**
     * POI and deal ids and the language are only added when the POI id is positive. Underscores
     * are removed from the language, so "en_NZ" becomes "enNZ".
     */
    public static void logPoiEvent(Context context, String eventName, String fromWhere, Deal poi, String language) {
        try {
            JSONObject event = buildEvent(context, eventName, fromWhere);
            if (poi.getPoiId() > 0) {
                event.put("poi_id", poi.getPoiId());
                event.put("deal_id", poi.getId());
                if (language != null) event.put("language", language.replace("_", ""));
            }
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }
    }

    /**
     * The category ids are only added inside the positive-poiId branch, and each only when it is
     * itself positive.
     */
    public static void logPoiDetail(Context context, String eventName, String fromWhere, long poiId, String language, int selectedCategoryId, int poiDisplayIconCategoryId) {
        try {
            JSONObject event = buildEvent(context, eventName, fromWhere);
            if (poiId > 0) {
                event.put("poi_id", poiId);
                if (language != null) event.put("language", language.replace("_", ""));
                if (selectedCategoryId > 0) {
                    event.put("selected_category_id", selectedCategoryId);
                }
                if (poiDisplayIconCategoryId > 0) {
                    event.put("display_icon_id", poiDisplayIconCategoryId);
                }
            }
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }
    }

    /**
     * A supplied location skips the fetch; any exception, not only JSONException, drops the event.
     */
    public static void logSuggestion(Context context, String eventName, long suggestionId, Location location) {
        try {
            JSONObject event = buildEvent(context, eventName, null);
            event.put("suggestion_id", suggestionId);
            attachLocationOrFetch(context, event, location);
        } catch (Exception e) {
        }
    }

    /**
     * The network kind is recorded only when there is a connection: wifi adds the SSID and
     * anything else adds the carrier name when the carrier name is not empty.
     */
    public static void logNetworkEvent(Context context, String eventName, Location location) {
        try {
            JSONObject event = buildEvent(context, eventName, null);
            String connectionType = ConnectivityHelper.getConnectionType(context, true);
            if (!(connectionType == null || connectionType.equals(ConnectivityHelper.networkNone))) {
                event.put("internet", connectionType);
                if (connectionType.equals(ConnectivityHelper.networkWifi)) {
                    addNetworkName(context, event);
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null && !telephonyManager.getNetworkOperatorName().isEmpty()) {
                        event.put("network", telephonyManager.getNetworkOperatorName());
                    }
                }
            }
            attachLocationOrFetch(context, event, location);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the map name with the event.
     */
    public static void logMapName(Context context, String eventName, String mapName) {
        try {
            JSONObject event = buildEvent(context, eventName, null);
            event.put("map_name", mapName);
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }
    }

    /**
     * Stores the map type with the event.
     */
    public static void logMapType(Context context, String eventName, String mapType) {
        try {
            JSONObject event = buildEvent(context, eventName, null);
            event.put("map_type", mapType);
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }
    }

    /**
     * The menu option is the tracking name with ":" added, and the null category_id leaves that
     * key out.
     */
    public static void logMenuItem(Context context, String eventName, MenuCategory menuItem) {
        try {
            JSONObject event = buildEvent(context, eventName, null);
            event.put("menu_option", menuItem.getTrackingName() + ":");
            event.put("category_id", null);
            event.put("language", menuItem.getLanguage());
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }
    }

    /**
     * Like logPoiEvent but takes a bare POI id and records no deal id.
     */
    public static void logEventWithPoi(Context context, String eventName, String fromWhere, long poiId, String language) {
        try {
            JSONObject event = buildEvent(context, eventName, fromWhere);
            if (poiId > 0) {
                event.put("poi_id", poiId);
                if (language != null) event.put("language", language.replace("_", ""));
            }
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }
    }

    /**
     * Does nothing for a null presenter; the category id comes from the first category, so the
     * presenter needs at least one.
     */
    public static void logSearch(Context context, PoiSearchPresenter presenter) {
        if (presenter == null) return;

        try {
            JSONObject event = buildEvent(context, "search", null);
            event.put("search_text", presenter.getQuery());
            event.put("category_id", presenter.getCategories().get(0).getTypeId());
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }
    }

    /**
     * Stores only the common fields and the location.
     */
    public static void logEvent(Context context, String eventName) {
        try {
            JSONObject event = buildEvent(context, eventName, null);
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }
    }

    /**
     * The name is prefixed with "profile_" and then lowercased, and the event is stored only when
     * childId is positive.
     */
    public static void logProfile(Context context, long childId, String eventName) {
        try {
            JSONObject event = buildEvent(context, "profile_" + eventName, null);
            if (childId > 0) {
                event.put("poi_id", childId);
                attachLocationOrFetch(context, event, null);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The suggestion id is always recorded, and the language is stored with its underscores
     * removed.
     */
    public static void logSuggestionEvent(Context context, String eventName, String fromWhere, Suggestion suggestion, String language) {
        try {
            JSONObject event = buildEvent(context, eventName, fromWhere);
            event.put("suggestion_id", suggestion.getSuggestionId());
            if (language != null) event.put("language", language.replace("_", ""));
            attachLocationOrFetch(context, event, null);
        } catch (JSONException e) {
        }
    }
}
