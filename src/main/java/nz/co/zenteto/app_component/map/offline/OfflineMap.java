/*
 * Holds one downloadable offline map, built from an entry in the server's map list plus its
 * country, and carried between components as a Parcelable. After a download, its file path and
 * file name are filled in before it is stored. The DAO persists only its id, name and file name.
 */
package nz.co.zenteto.app_component.map.offline;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import nz.co.zenteto.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMap implements Parcelable {
    private int mapId;
    private String name;
    private double fileSize;
    private double downloadSize;
    private String url;
    private Date updatedAt;
    private String countryCode;
    private String region;
    private Date modifiedAt;
    private String filePath;
    private String fileName;

    public OfflineMap() {
    }

    /**
     * Map fields come from the map object and only country_code comes from the country object.
     * Region, modifiedAt, filePath and fileName stay null until they are set elsewhere.
     */
    public OfflineMap(JSONObject jsonObject, JSONObject country) throws JSONException {
        this.mapId = JsonUtil.optInt(jsonObject, "map_id");
        this.fileSize = JsonUtil.optDouble(jsonObject, "file_size");
        this.downloadSize = JsonUtil.optDouble(jsonObject, "download_size");
        this.url = JsonUtil.optString(jsonObject, "url");
        this.updatedAt = JsonUtil.parseDateMillis(jsonObject, "updated_at");
        this.name = JsonUtil.optString(jsonObject, "name");
        this.countryCode = JsonUtil.optString(country, "country_code");
    }

    public double getDownloadSize() {
        return downloadSize;
    }

    public String getFileName() {
        return fileName;
    }

    public double getFileSize() {
        return fileSize;
    }

    public int getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the protected constructor
     * below.
     */
    public static final Parcelable.Creator<OfflineMap> CREATOR = new Parcelable.Creator<OfflineMap>() {
        @Override
        public OfflineMap createFromParcel(Parcel source) {
            return new OfflineMap(source);
        }

        @Override
        public OfflineMap[] newArray(int size) {
            return new OfflineMap[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in OfflineMap(Parcel) exactly; a new field has
        // to be added at the same position in both.
        dest.writeInt(this.mapId);
        dest.writeString(this.name);
        dest.writeDouble(this.fileSize);
        dest.writeDouble(this.downloadSize);
        dest.writeString(this.url);
        // A null date is written as -1 and read back as null, so a date exactly one millisecond
        // before the epoch would also come back as null.
        dest.writeLong(this.updatedAt != null ? this.updatedAt.getTime() : -1);
        dest.writeString(this.countryCode);
        dest.writeString(this.region);
        dest.writeLong(this.modifiedAt != null ? this.modifiedAt.getTime() : -1);
        dest.writeString(this.filePath);
        dest.writeString(this.fileName);
    }

    protected OfflineMap(Parcel in) {
        this.mapId = in.readInt();
        this.name = in.readString();
        this.fileSize = in.readDouble();
        this.downloadSize = in.readDouble();
        this.url = in.readString();
        long tmpUpdatedAt = in.readLong();
        this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
        this.countryCode = in.readString();
        this.region = in.readString();
        long tmpModifiedAt = in.readLong();
        this.modifiedAt = tmpModifiedAt == -1 ? null : new Date(tmpModifiedAt);
        this.filePath = in.readString();
        this.fileName = in.readString();
    }
}
