/*
 * Reports a problem against a point of interest, reusing the POI model's fields and adding a
 * problem type, cached categories and a creation time. toJson keys the request by the POI id when
 * it is positive. Otherwise it uses a remote id, which is the lazily stamped creation time. It
 * omits every optional field that is unset. The category getters cache the superclass lookups on
 * first use, and the setters can supply those values directly, so toJson and findSelectedCategory
 * read the same data.
 */
package nz.co.zenteto.data_and_sync.entity.outbox;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemReport extends PointOfInterest implements Parcelable, SyncableEntity {

    private SyncEntity majorCategory;
    private List<SyncEntity> otherCategories;
    private String problemType;
    private long createdTime;


    public ProblemReport() {
        super();
    }

    public ProblemReport(long poiId) {
        // The POI id is kept through the superclass's setPoiId2, and getPoiId and setPoiId both
        // forward to it.
        this.setPoiId2(poiId);
    }

    @Override
    public JSONObject toJson(Context context) throws JSONException {

        JSONObject json = new JSONObject();

        // Example: a POI id of 15 sends poi_id 15. A POI id of 0 sends remote_id equal to the
        // creation time in milliseconds, which stays the same on every later call once stamped.
        if (this.getPoiId2() > 0) {
            json.put("poi_id", this.getPoiId2());
        } else {
            json.put("remote_id", this.getRemoteId());
        }

        // A problem type that is null, empty or exactly "edit" is never sent; any other value goes
        // out as problem.
        if (this.getProblemType() != null && !this.getProblemType().isEmpty() && !this.getProblemType().equals("edit"))
            json.put("problem", this.getProblemType());

        if (this.getName() != null && !this.getName().isEmpty())
            json.put("name", this.getName());

        // A coordinate of exactly 0.0 counts as unset and is omitted.
        if (this.getLongitude() != 0.0)
            json.put("longitude", this.getLongitude());

        if (this.getLatitude() != 0.0)
            json.put("latitude", this.getLatitude());

        if (this.getContactEmail() != null && this.getContactEmail().length() > 0) {
            json.put("contact_email_address", this.getContactEmail());
        }

        if (this.getContactPhone() != null && this.getContactPhone().length() > 0) {
            json.put("contact_phone_number", this.getContactPhone());
        }

        if (this.getDetailsEn() != null && !this.getDetailsEn().isEmpty())
            json.put("details", this.getDetailsEn());

        if (this.getComment() != null && !this.getComment().isEmpty())
            json.put("comment", this.getComment());

        if (this.getPrimaryCategory(context) != null)
            json.put("category_major", this.getPrimaryCategory(context).getTypeId());

        if (this.queryCategories(context) != null && this.queryCategories(context).size() > 0) {

            JSONArray others = new JSONArray();

            for (SyncEntity category : this.queryCategories(context)) {
                others.put(category.getTypeId());
            }

            json.put("category_others", others);
        }

        Date date = new Date();
        // This timestamp is the send time in whole seconds, not the creation time used for
        // remote_id.
        json.put("timestamp", date.getTime() / 1000);

        return json;
    }

    @Override
    public long getPoiId() {
        return this.getPoiId2();
    }

    @Override
    public SyncEntity getPrimaryCategory(Context context) {
        // Only a non-null result is cached; if the superclass returns null, the lookup runs again
        // on each call.
        if (majorCategory == null) {
            majorCategory = super.getPrimaryCategory(context);
        }

        return majorCategory;
    }

    @Override
    public List<SyncEntity> queryCategories(Context context) {
        if (this.otherCategories == null) {
            this.otherCategories = super.queryCategories(context);
        }

        return otherCategories;
    }

    // lazily stamped on first access
    public long getCreatedTime() {
        // A value of 0 means not yet stamped. The first call fixes the time, and every later call
        // returns it, including after a round trip through a Parcel, since createdTime is
        // parcelled.
        if (createdTime == 0) {
            createdTime = System.currentTimeMillis();
        }

        return createdTime;
    }

    public static final Creator<ProblemReport> CREATOR = new Creator<ProblemReport>() {
        @Override
        public ProblemReport createFromParcel(Parcel in) {
            return new ProblemReport(in);
        }

        @Override
        public ProblemReport[] newArray(int size) {
            return new ProblemReport[size];
        }
    };

    public SyncEntity findSelectedCategory(Context context) {

        // Returns the primary category when it is featured, else the first featured category in
        // list order, else null. It assumes a non-null primary category and category list, because
        // both are dereferenced directly.
        if (this.getPrimaryCategory(context).isFeatured()) {
            return this.getPrimaryCategory(context);
        } else {
            for (SyncEntity category : this.queryCategories(context)) {
                if (category.isFeatured()) {
                    return category;
                }
            }
        }

        return null;

    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getProblemType() {
        return problemType;
    }

    public long getRemoteId() {
        // The remote id is the creation time, so calling this stamps createdTime if it is still
        // unset.
        return getCreatedTime();
    }

    public void setMajorCategory(SyncEntity majorCategory) {
        this.majorCategory = majorCategory;
    }

    public void setOtherCategories(List<SyncEntity> otherCategories) {
        this.otherCategories = otherCategories;
    }

    public void setProblemType(String problemType) {
        this.problemType = problemType;
    }

    @Override
    public void setPoiId(long poiId) {
        this.setPoiId2(poiId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields come first, and the Parcel constructor reads the extra fields in this
        // same order.
        super.writeToParcel(dest, flags);
        dest.writeString(problemType);
        dest.writeTypedList(otherCategories);
        dest.writeParcelable(majorCategory, flags);
        dest.writeLong(createdTime);
    }

    protected ProblemReport(Parcel in) {
        super(in);
        problemType = in.readString();
        otherCategories = in.createTypedArrayList(SyncEntity.CREATOR);
        majorCategory = in.readParcelable(SyncEntity.class.getClassLoader());
        createdTime = in.readLong();
    }
}
