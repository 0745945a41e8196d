/*
 * Carries a free-text message with an optional device location and renders it as a JSON request
 * body stamped with the current time in seconds. It is not tied to a POI, so its SyncableEntity
 * POI id accessors return 0 and ignore any input.
 */
package nz.co.zenteto.data_and_sync.entity.outbox;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import nz.co.zenteto.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMessage implements Parcelable, SyncableEntity {

    private String message;
    private Location location;

    public LocationMessage() {
    }

    protected LocationMessage(Parcel in) {
        message = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
    }

    @Override
    public long getPoiId() {
        // Always 0, so the local id that SyncItem.setPayload passes in has no effect on this
        // entity.
        return 0;
    }

    @Override
    public void setPoiId(long poiId) {
        // a message is not tied to a POI
    }

    public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel in) {
            return new LocationMessage(in);
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };

    @Override
    public JSONObject toJson(Context context) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("message", getMessage());

        json.put("timestamp", TimeUtils.currentTimeSeconds());

        // Latitude and longitude are both left out when no location was set. The message key is
        // also absent when the message is null, because put with null removes the key.
        if (location != null) {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
        }

        return json;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order that the Parcel constructor reads: message, then location.
        dest.writeString(message);
        dest.writeParcelable(location, flags);
    }
}
