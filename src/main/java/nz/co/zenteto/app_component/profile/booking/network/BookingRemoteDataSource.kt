package nz.co.zenteto.app_component.profile.booking.network

import nz.co.zenteto.app_component.profile.booking.model.AvailabilityActivityDetails
import nz.co.zenteto.app_component.profile.booking.model.AvailabilityDetails
import nz.co.zenteto.app_component.profile.booking.model.BookingsOverview
import nz.co.zenteto.datasource.BaseDataSource
import nz.co.zenteto.resource.Resource

/**
 * A data source responsible for fetching booking data from a remote API.
 * It uses the [BookingApi] interface to define the API endpoints and the
 * [BaseDataSource.getResult] function to handle network requests and responses.
 */
class BookingRemoteDataSource(userAgent: String) : BaseDataSource() {
    /**
     * Each instance builds its own ApiClient, and with it its own OkHttpClient and Retrofit. Reuse
     * one data source rather than creating one per request.
     */
    private val api: BookingApi = ApiClient(userAgent).create(BookingApi::class.java)

    /**
     * Every call hands the raw Response to getResult, which turns it into the returned Resource.
     */
    suspend fun getActivityAvailability(poiId: Long, productId: Long, userId: Long, sessionKey: String): Resource<AvailabilityActivityDetails> =
        getResult { api.getActivityAvailability(poiId, productId, userId, sessionKey) }

    /**
     * productId is sent as accommodation_type_id and is not URL encoded.
     */
    suspend fun getAvailability(poiId: Long, productId: String, userId: Long, sessionKey: String): Resource<AvailabilityDetails> =
        getResult { api.getAvailability(poiId, productId, userId, sessionKey) }

    suspend fun getBookings(poiId: Long, userId: Long, sessionKey: String): Resource<BookingsOverview> =
        getResult { api.getBookingsOverview(poiId, userId, sessionKey) }
}
