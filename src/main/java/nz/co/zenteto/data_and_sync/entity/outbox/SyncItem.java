/*
 * Holds one queued outbound request: a label, a local id, an optional remote id, a sent flag, the
 * payload entity and the JSON built from it. The caller sets the local id first, then the payload,
 * which receives that id as its POI id, and then calls buildJson to capture the payload's JSON.
 * hasFilePath reads that stored JSON. Items can be copied or parcelled with all their fields.
 */
package nz.co.zenteto.data_and_sync.entity.outbox;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncItem implements Parcelable {

    private JSONObject json;
    private Long remoteId;
    private String label;
    /**
     * Defaults to 0, which FileSync and ProblemReport treat as having no POI id, so they key their
     * requests by remote id instead.
     */
    private Long localId = 0L;
    private SyncableEntity payload;
    private boolean sent = false;

    public SyncItem() {

    }

    public void buildJson(Context context) throws JSONException {
        // Needs a payload. The result is a snapshot, so later payload changes are not reflected
        // until this is called again.
        json = payload.toJson(context);
    }

    public JSONObject getJson() {
        return json;
    }


    public Long getRemoteId() {
        return remoteId;
    }

    public Long getLocalId() {
        return localId;
    }

    public SyncableEntity getPayload() {
        return payload;
    }

    public String getLabel() {
        return label;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isSent() {
        return sent;
    }

    public boolean hasFilePath(){
        // Of the entities in this package, only FileSync writes file_path. json must already be
        // set by buildJson or a constructor.
        return this.getJson().has("file_path");
    }

    public static final Creator<SyncItem> CREATOR = new Creator<SyncItem>() {
        @Override
        public SyncItem createFromParcel(Parcel in) {
            return new SyncItem(in);
        }

        @Override
        public SyncItem[] newArray(int size) {
            return new SyncItem[size];
        }
    };

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public void setPayload(SyncableEntity payload) {
        // The payload takes the current local id as its POI id, so setLocalId must be called
        // first.
        payload.setPoiId(localId);
        this.payload = payload;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // remoteId and localId use writeValue because they are Long objects that may be null. json
        // is written as its string form, or as null.
        dest.writeValue(remoteId);
        dest.writeByte((byte) (sent ? 1 : 0));
        dest.writeString(json != null ? json.toString() : null);
        dest.writeString(label);
        dest.writeValue(localId);
        dest.writeParcelable(payload, flags);
    }

    public SyncItem(SyncItem other) {
        remoteId = other.getRemoteId();
        sent = other.isSent();

        try {
            // The string round trip gives this copy its own JSON object, and other must have
            // non-null JSON. The payload below is shared with the original, not copied.
            json = new JSONObject(other.getJson().toString());
        } catch (JSONException e) {
            json = other.getJson();
        }

        label = other.getLabel();
        localId = other.getLocalId();
        payload = other.getPayload();

    }

    public SyncItem(Long remoteId, boolean sent, JSONObject json, String label, long localId) {
        this.remoteId = remoteId;
        this.sent = sent;
        this.json = json;
        this.label = label;
        this.localId = localId;
    }

    public SyncItem(JSONObject json, String label, long localId) {
        this.json = json;
        this.label = label;
        this.localId = localId;
    }

    public SyncItem(JSONObject json, String label) {
        // localId keeps its default of 0.
        this.json = json;
        this.label = label;
    }

    protected SyncItem(Parcel in) {
        remoteId = (Long) in.readValue(Long.class.getClassLoader());
        sent = in.readByte() != 0;

        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            // json stays null when none was written
        }

        label = in.readString();
        localId = (Long) in.readValue(Long.class.getClassLoader());
        payload = in.readParcelable(SyncableEntity.class.getClassLoader());
    }
}
