/*
 * Holds an activity's bookable date range, the path of its booking web page and its unavailable
 * dates, read from JSON through kotlinx.serialization and passed between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel share one field order: maximum date,
 * minimum date, bookingurl, then a count followed by that many dates.
 */
package nz.co.zenteto.app_component.profile.booking.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import nz.co.zenteto.api.ApiUrls
import nz.co.zenteto.app_component.profile.booking.model.i.DateListSerializer
import nz.co.zenteto.model.DateSerializer
import java.util.Date

@Suppress("JavaIoSerializableObjectMustHaveReadResolve")
@Serializable
data class AvailabilityActivityDetails(
    @SerialName("maximum_book_date")
    @Serializable(with = DateSerializer::class)
    var maximumBookingDate: Date? = null,
    @SerialName("minimum_book_date")
    @Serializable(with = DateSerializer::class)
    var minimumBookingDate: Date? = null,
    @SerialName("webview_url")
    var bookingurl: String?,
    @SerialName("unavailable_dates")
    @Serializable(with = DateListSerializer::class)
    var unavailableDates: List<Date> = listOf()
): Parcelable {

    @Suppress("DEPRECATION")
    companion object CREATOR : Parcelable.Creator<AvailabilityActivityDetails> {
        /**
         * Fields are read by position, so the argument order here must match the write order;
         * swapping the two date reads would quietly swap the minimum and maximum dates.
         */
        override fun createFromParcel(parcel: Parcel): AvailabilityActivityDetails {
            return AvailabilityActivityDetails(
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.let {
                    // The count written by writeToParcel sets how many dates the loop reads; for a
                    // count of 3 it reads exactly three.
                    val size = it.readInt()
                    ArrayList<Date>(size).apply {
                        for (i in 0 until size) {
                            add(it.readSerializable() as Date)
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<AvailabilityActivityDetails?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Prefixes bookingurl with ApiUrls.baseUrl, recomputed on every read; null when there is no
     * bookingurl.
     */
    val fullBookingUrl: String?
        get() = bookingurl?.let { "${ApiUrls.getBaseUrl()}$it" }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(maximumBookingDate)
        parcel.writeSerializable(minimumBookingDate)
        parcel.writeString(bookingurl)
        // The count goes first so createFromParcel knows how many dates follow; an empty list
        // writes only 0.
        parcel.writeInt(unavailableDates.count())
        for (date in unavailableDates) {
            parcel.writeSerializable(date)
        }
    }
}
