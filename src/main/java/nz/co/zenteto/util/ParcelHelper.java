package nz.co.zenteto.util;

import android.os.Parcel;

/**
 * Null-safe strings in a Parcel: a flag byte, then the string when there is one.
 */
public class ParcelHelper {

    public static void writeString(Parcel parcel, String value) {
        parcel.writeByte((byte) (value != null ? 1 : 0));
        if (value != null) {
            parcel.writeString(value);
        }
    }

    public static String readString(Parcel parcel) {
        return parcel.readByte() != 0 ? parcel.readString() : null;
    }
}
