/*
 * Carries one download job between a caller and the download service as a Parcelable: the URL, a
 * description, where to save and optionally unpack the file, a progress percentage, its position
 * in a batch and, after unpacking, the last entry path. Getters derive the saved file name, file
 * path and extension from the URL. The service fills in directory, index, total, progress, entry
 * name and result path as it works. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package nz.co.zenteto.util.filedownloader;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadDetails<E extends Parcelable, T extends ResultReceiver> implements Parcelable {
    private int progress;
    private String description;
    /**
     * The extension the service accepts and unpacks; it is compared against getExtension(), which
     * returns the extension without its leading dot.
     */
    public static String archiveExtension = "tar.gz";

    private String url;
    private String unpackDir;
    /**
     * Starts true in the public constructor and has no setter; shouldUnpack also needs a non-empty
     * unpackDir.
     */
    private boolean unpack;

    private E source;

    private String directory;
    private int total;
    private int index;

    private T receiver;

    private String resultPath;
    private String entryName;

    public DownloadDetails(E source, String description, String url) {
        this.url = url;
        this.unpack = true;
        this.source = source;
        this.progress = 0;
        this.description = description;
    }

    public String getFileName() {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public E getSource() {
        return source;
    }

    /**
     * Joins directory and file name; directory must be set first, or Java string concatenation
     * makes the path start with "null/".
     */
    public String getFilePath() {
        return directory + "/" + getFileName();
    }

    public String getDescription() {
        return description;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The service sets index 1-based, so the second of three items shows "(2/3)".
     */
    public String getCountLabel() {
        return "(" + index + "/" + total + ")";
    }

    public String getExtension() {
        String pattern = ".*/.*?(\\..*)";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(url);
        String ext = "";
        if (m.matches()) {
            ext = m.group(1);
        }

        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return ext;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getResultPath() {
        return resultPath;
    }

    public T getReceiver() {
        return receiver;
    }

    public String getUnpackDir() {
        return unpackDir;
    }

    /**
     * True only when the flag is set and the unpack directory is neither null nor empty; otherwise
     * the service keeps the downloaded file as is.
     */
    public boolean shouldUnpack() {
        return unpack && unpackDir != null && !unpackDir.isEmpty();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public void setResultPath(String entryName) {
        this.resultPath = entryName;
    }

    public void setReceiver(T receiver) {
        this.receiver = receiver;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUnpackDir(String unpackDir) {
        this.unpackDir = unpackDir;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 for true, and is read back as true for any non-zero
        // byte.
        dest.writeByte(this.unpack ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeString(this.unpackDir);
        dest.writeParcelable(this.source, flags);
        dest.writeInt(this.progress);
        dest.writeString(this.description);
        dest.writeInt(this.total);
        dest.writeInt(this.index);
        dest.writeString(this.directory);
        dest.writeParcelable(this.receiver, flags);
        dest.writeString(this.resultPath);
        dest.writeString(this.entryName);
    }

    protected DownloadDetails(Parcel in) {
        this.unpack = in.readByte() != 0;
        this.url = in.readString();
        this.unpackDir = in.readString();
        // Both Parcelable fields are read with this class's loader, so their classes must be
        // loadable from it.
        this.source = in.readParcelable(DownloadDetails.class.getClassLoader());
        this.progress = in.readInt();
        this.description = in.readString();
        this.total = in.readInt();
        this.index = in.readInt();
        this.directory = in.readString();
        this.receiver = in.readParcelable(DownloadDetails.class.getClassLoader());
        this.resultPath = in.readString();
        this.entryName = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; it is raw-typed, so a recreated
     * object's generic types come only from how the caller casts it.
     */
    public static final Creator<DownloadDetails> CREATOR = new Creator<DownloadDetails>() {
        @Override
        public DownloadDetails createFromParcel(Parcel source) {
            return new DownloadDetails(source);
        }

        @Override
        public DownloadDetails[] newArray(int size) {
            return new DownloadDetails[size];
        }
    };
}
