/*
 * Wraps a user comment for upload: it copies a comment's POI id, text and rating, records whether
 * the server should delete it or add/replace it, and turns that into a JSON request body. The sync
 * action is parcelled along with the superclass fields, and setAction must be called before
 * toJson.
 */
package nz.co.zenteto.data_and_sync.entity.outbox;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import nz.co.zenteto.app_component.profile.comment.UserComment;
import nz.co.zenteto.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentSync extends UserComment implements Parcelable, SyncableEntity {

    private String syncAction;
    public static String ACTION_DELETE = "delete";
    public static String ACTION_ADD_OR_REPLACE = "addOrReplace";

    public CommentSync() {
    }

    /**
     * Copies only the POI id, English text and rating. User id and sync action stay unset, so
     * setAction must still be called before toJson.
     */
    public CommentSync(UserComment other) {
        this.setPoiId(other.getPoiId());
        this.setCommentTextEn(other.getCommentTextEn());
        this.setRating(other.getRating());
    }

    @Override
    public JSONObject toJson(Context context) throws JSONException {
        JSONObject json = new JSONObject();

        try {
            json.put("user_id", getUserId());
            json.put("poi_id", getPoiId());
            json.put("comment_text", getCommentTextEn());
            json.put("timestamp", TimeUtils.currentTimeSeconds());
            json.put("rating", getRating());
            // Putting null removes any mapping for the key, so photo_id never appears in the
            // output.
            json.put("photo_id", null);

            // syncAction is dereferenced here, so it must be non-null. Only a delete adds an
            // action key and blanks comment_text; add-or-replace sends no action key.
            if (syncAction.equalsIgnoreCase(ACTION_DELETE)) {
                json.put("action", ACTION_DELETE);
                json.put("comment_text", "");
            }

        } catch (JSONException e) {
            // A failing put is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }

        return json;
    }

    public void setAction(String action) {
        this.syncAction = action;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, then syncAction. The Parcel constructor reads them in the same
        // order.
        super.writeToParcel(dest, flags);
        dest.writeString(syncAction);
    }

    protected CommentSync(Parcel in) {
        super(in);
        syncAction = in.readString();
    }

    public static final Creator<CommentSync> CREATOR = new Creator<CommentSync>() {
        @Override
        public CommentSync createFromParcel(Parcel in) {
            return new CommentSync(in);
        }

        @Override
        public CommentSync[] newArray(int size) {
            return new CommentSync[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
