/*
 * Carries the result of a database update across a Parcel as a success flag plus an optional
 * exception. writeToParcel writes the flag as one byte and then the exception as a Serializable,
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 */
package nz.co.zenteto.data_and_sync.database.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a database update, broadcast to the screens that wait for it: success, or the
 * exception that made it fail.
 */
public class UpdateResult implements Parcelable {

    private final boolean success;
    public final Exception error;

    public UpdateResult(boolean success, Exception error) {
        this.success = success;
        this.error = error;
    }

    protected UpdateResult(Parcel in) {
        // Any non-zero byte reads as true, while writeToParcel only writes 1 or 0.
        this.success = in.readByte() != 0;
        this.error = (Exception) in.readSerializable();
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeSerializable(error);
    }

    public static final Creator<UpdateResult> CREATOR = new Creator<UpdateResult>() {
        @Override
        public UpdateResult createFromParcel(Parcel source) {
            return new UpdateResult(source);
        }

        @Override
        public UpdateResult[] newArray(int size) {
            return new UpdateResult[size];
        }
    };
}
