/*
 * Common contract for outbox entities: each renders its request JSON and exposes a POI id, which
 * SyncItem assigns.
 */
package nz.co.zenteto.data_and_sync.entity.outbox;

import android.content.Context;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface SyncableEntity extends Parcelable {

    JSONObject toJson(Context context) throws JSONException;

    long getPoiId();

    void setPoiId(long poiId);

}
