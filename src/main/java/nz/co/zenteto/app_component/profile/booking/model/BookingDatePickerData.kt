/*
 * Holds the limits and blocked dates for a booking date picker and carries them between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order: two flag-prefixed
 * optional ints, two serializable dates, the URL, a counted list of dates, then the type name.
 * BookingDatePickerDataCreator, exposed as CREATOR, reads them back in that same order, so both
 * sides must change together. getUnavailableDatesInRange trims the blocked dates to the booking
 * window.
 */
package nz.co.zenteto.app_component.profile.booking.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.Date

data class BookingDatePickerData(
    val maximumBooking: Int? = null,
    val minimumBooking: Int? = null,
    val maximumBookingDate: Date? = null,
    val minimumBookingDate: Date? = null,
    val bookingUrl: String,
    val unavailableDates: List<Date>,
    val type: BookingType
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Unavailable dates from minimumBookingDate (inclusive) up to maximumBookingDate (exclusive)
    fun getUnavailableDatesInRange():List<Date> {
        // If either bound is missing, nothing is filtered and the whole list is returned, even
        // when the other bound is set.
        if (maximumBookingDate == null || minimumBookingDate == null) {
            return unavailableDates
        }

        // Example: with bounds on the 1st and 10th, a date equal to the 1st is kept and the 10th
        // is dropped; exact Date instants are compared, so a different time of day changes the
        // result.
        return unavailableDates.filter { date ->
            (date == minimumBookingDate || date.after(minimumBookingDate)) &&
                    date.before(maximumBookingDate)
        }
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // Serialize maximumBooking
        if (maximumBooking != null) {
            // A 1 or 0 marker comes before the value so that null can be told apart from any int;
            // the reader checks the marker before reading a value.
            parcel.writeInt(1)
            parcel.writeInt(maximumBooking)
        } else {
            parcel.writeInt(0)
        }

        // Serialize minimumBooking
        if (minimumBooking != null) {
            parcel.writeInt(1)
            parcel.writeInt(minimumBooking)
        } else {
            parcel.writeInt(0)
        }

        // Serialize maximumBookingDate
        parcel.writeSerializable(maximumBookingDate)

        // Serialize minimumBookingDate
        parcel.writeSerializable(minimumBookingDate)

        // Serialize bookingUrl
        parcel.writeString(bookingUrl)

        // Serialize unavailableDates list
        parcel.writeInt(unavailableDates.size)
        // The count written just above tells the reader how many dates to read back.
        for (date in unavailableDates) {
            parcel.writeSerializable(date)
        }

        // Serialize type
        parcel.writeString(type.name)
    }

    class BookingDatePickerDataCreator : Parcelable.Creator<BookingDatePickerData> {
        override fun createFromParcel(parcel: Parcel): BookingDatePickerData {
            // Deserialize maximumBooking
            val maximumBooking = if (parcel.readInt() != 0) parcel.readInt() else null

            // Deserialize minimumBooking
            val minimumBooking = if (parcel.readInt() != 0) parcel.readInt() else null

            // Deserialize maximumBookingDate
            val maximumBookingDate = parcel.readSerializable() as Date?

            // Deserialize minimumBookingDate
            val minimumBookingDate = parcel.readSerializable() as Date?

            // Deserialize bookingUrl
            val bookingUrl = parcel.readString()!!

            // Deserialize unavailableDates list
            val size = parcel.readInt()
            val unavailableDates = ArrayList<Date>(size)
            for (i in 0 until size) {
                // The cast is to non-null Date, so a null entry read here throws.
                val date = parcel.readSerializable() as Date
                unavailableDates.add(date)
            }

            // Deserialize type
            val hotels = BookingType.valueOf(parcel.readString()!!)

            return BookingDatePickerData(
                maximumBooking = maximumBooking,
                minimumBooking = minimumBooking,
                maximumBookingDate = maximumBookingDate,
                minimumBookingDate = minimumBookingDate,
                bookingUrl = bookingUrl,
                unavailableDates = unavailableDates,
                type = hotels
            )
        }

        override fun newArray(size: Int): Array<BookingDatePickerData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookingDatePickerData> = BookingDatePickerDataCreator()
    }
}
