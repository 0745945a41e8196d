/*
 * Stand-in for media.model.MediaFile, a picked media file from an outside picker library that
 * can't be had here. Written from its callers: FileSync keeps one and reads its file name and
 * path; the screens that queue photos read the path of the picked file to delete unsent ones.
 * A picker stand-in can hand back these (or subclasses of them).
 */
package media.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class MediaFile implements Parcelable {

    private String originalPath;
    private String mimeType;

    public MediaFile() {
    }

    public MediaFile(String originalPath, String mimeType) {
        this.originalPath = originalPath;
        this.mimeType = mimeType;
    }

    /** Path of the picked file on the device. */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Same file as getOriginalPath: the file that is uploaded. */
    public String getFilePath() {
        return originalPath;
    }

    /** The last path segment, or null when there is no path. */
    public String getFileName() {
        return originalPath == null ? null : new File(originalPath).getName();
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    protected MediaFile(Parcel in) {
        originalPath = in.readString();
        mimeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalPath);
        dest.writeString(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
