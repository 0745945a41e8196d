/*
 * Describes one photo to upload for a POI and renders the request JSON, which carries the file
 * path and a file_id built from the owning POI's id and the file name. SyncItem.setPayload sets
 * the POI id through setPoiId. When that id is 0, the request is keyed by the remote id instead.
 * setFile must be called before toJson, because the file is dereferenced there. The uploaded flag
 * is stored and parcelled but not read in this class.
 */
package nz.co.zenteto.data_and_sync.entity.outbox;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import media.model.MediaFile;
import nz.co.zenteto.util.TimeUtils;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSync implements Parcelable, SyncableEntity {

    public static String FILE_PREFIX = "file_";
    public static String FILE_ID_KEY = "file_id";
    private long poiId;
    private long localId;
    private long remoteId;
    private MediaFile file;
    private boolean uploaded;

    public FileSync(long localId) {
        this.localId = localId;
    }

    /**
     * The file name (without any directory part) forms the tail of file_id, so each photo of a POI
     * gets its own id.
     */
    private String encodeFileData() {
        return FilenameUtils.getName(file.getFileName());
    }

    @Override
    public JSONObject toJson(Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("action", "update");

            // A POI id of 0 is the field's default and is also what SyncItem passes while its
            // local id is 0. In that case the remote id keys both the request and file_id.
            // Example: poiId 0, remoteId 7 and file name "/a/b/IMG_1.jpg" give remote_id 7 and
            // file_id "7IMG_1.jpg". With poiId 42 they give poi_id 42 and file_id "42IMG_1.jpg".
            if (poiId == 0) {
                json.put("remote_id", remoteId);
                json.put(FILE_ID_KEY, remoteId + encodeFileData());
            } else {
                json.put("poi_id", poiId);
                json.put(FILE_ID_KEY, poiId + encodeFileData());
            }

            json.put("photo_title", "");
            json.put("timestamp", TimeUtils.currentTimeSeconds());

            json.put("file_path", file.getFilePath());

        } catch (JSONException e) {
            // A failing put is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public long getPoiId() {
        return poiId;
    }

    public MediaFile getFile() {
        return file;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFile(MediaFile file) {
        this.file = file;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(poiId);
        dest.writeLong(localId);
        dest.writeParcelable(file, flags);
        dest.writeByte((byte) (uploaded ? 1 : 0));
    }

    protected FileSync(Parcel in) {
        poiId = in.readLong();
        localId = in.readLong();
        file = in.readParcelable(MediaFile.class.getClassLoader());
        uploaded = in.readByte() != 0;
    }

    public static final Creator<FileSync> CREATOR = new Creator<FileSync>() {
        @Override
        public FileSync createFromParcel(Parcel in) {
            return new FileSync(in);
        }

        @Override
        public FileSync[] newArray(int size) {
            return new FileSync[size];
        }
    };
}
