/*
 * Holds the details of one offline map region and can be passed between Android components as a
 * Parcelable. Its fields are written to and read back from a Parcel in one fixed order. CREATOR
 * builds instances through the Parcel constructor.
 */
package nz.co.zenteto.app_component.map.offline.tiles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class OfflineMapInfo implements Parcelable {
    private String regionName;
    private double score;
    private String code;
    private int countryId;
    private String countryName;
    private int regionId;
    private int minZoom;
    private int maxZoom;

    public void setLastUpdated(Date lastUpdated) {

    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public OfflineMapInfo() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order. Adding, removing or reordering a field here without the same change there shifts
        // every later value.
        out.writeString(regionName);
        out.writeDouble(score);
        out.writeString(code);
        out.writeInt(countryId);
        out.writeString(countryName);
        out.writeInt(regionId);
        out.writeInt(minZoom);
        out.writeInt(maxZoom);

    }

    /**
     * Used by CREATOR to rebuild an instance from a Parcel. The reads must match the order and
     * types used in writeToParcel.
     */
    public OfflineMapInfo(Parcel in) {
        regionName = in.readString();
        score = in.readDouble();
        code = in.readString();
        countryId = in.readInt();
        countryName = in.readString();
        regionId = in.readInt();
        minZoom = in.readInt();
        maxZoom = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up to unparcel this type.
     */
    public static final Parcelable.Creator<OfflineMapInfo> CREATOR = new Parcelable.Creator<OfflineMapInfo>() {
        @Override
        public OfflineMapInfo createFromParcel(Parcel in) {
            return new OfflineMapInfo(in);
        }

        @Override
        public OfflineMapInfo[] newArray(int size) {
            return new OfflineMapInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
