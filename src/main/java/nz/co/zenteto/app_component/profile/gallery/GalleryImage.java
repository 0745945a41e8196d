/*
 * Holds one gallery photo: its id, point-of-interest id, title, sort position, creation date and
 * URL. Instances come from the JSON constructor, the URL-only constructor or the Parcel
 * constructor. The JSON path rejects an object without a url: it reports the failure to
 * Crashlytics with the ids read so far, then throws. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. Equality and hashing depend on id alone.
 */
package nz.co.zenteto.app_component.profile.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import nz.co.zenteto.data_and_sync.entity.RequiredPropertyNotFoundException;
import nz.co.zenteto.util.JsonUtil;

import org.json.JSONObject;

/**
 * Gallery image model
 */
public class GalleryImage implements Parcelable {

    private long poiId;
    private long id;
    private String title;
    private float position;
    private Date createdAt;
    private String url;

    /**
     * Only the URL is set here, so id stays 0 and this image compares equal to any other image
     * whose id is 0.
     */
    public GalleryImage(String url) throws RequiredPropertyNotFoundException {
        if (url == null) {
            throw new RequiredPropertyNotFoundException("Image URL is required");
        }
        this.url = url;
    }

    public String getImageUrl() {
        // Replaces every occurrence of "WxH" in the stored URL, so ".../WxH/a.jpg" becomes
        // ".../800x600/a.jpg". A URL without the token is returned unchanged.
        return url.replace("WxH", "800x600");
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GalleryImage that = (GalleryImage) o;
        // Only id is compared, so two images with different URLs but the same id are treated as
        // the same image.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does. This keeps it
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.poiId);
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeFloat(this.position);
        // A null date is written as -1, and the Parcel constructor turns -1 back into null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeString(this.url);
    }

    public GalleryImage(JSONObject in) throws RequiredPropertyNotFoundException {
        // id and poiId are read before the url check so that the Crashlytics keys in the else
        // branch carry real values.
        url = JsonUtil.optString(in, "url");
        id = JsonUtil.optLong(in, "id");
        poiId = JsonUtil.optLong(in, "poi_id");

        if (url != null) {
            setTitle(JsonUtil.optString(in, "title"));
            setId(JsonUtil.optLong(in, "id"));
            setPoiId(JsonUtil.optLong(in, "poi_id"));
            setCreatedAt(JsonUtil.optGmtDate(in, "created_at"));
            setPosition(JsonUtil.optFloat(in, "position"));
        } else {
            // The exception is recorded before it is thrown, so the report exists even when
            // callers such as LoadImagesTask catch and drop it.
            RequiredPropertyNotFoundException e = new RequiredPropertyNotFoundException("Image URL is required");
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("image_id", id);
            FirebaseCrashlytics.getInstance().setCustomKey("poi_id", poiId);

            throw e;
        }
    }

    protected GalleryImage(Parcel in) {
        // The reads must follow the exact order and types used in writeToParcel, or every later
        // field is misread.
        this.poiId = in.readLong();
        this.id = in.readLong();
        this.title = in.readString();
        this.position = in.readFloat();
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        this.url = in.readString();
    }

    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel source) {
            return new GalleryImage(source);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
