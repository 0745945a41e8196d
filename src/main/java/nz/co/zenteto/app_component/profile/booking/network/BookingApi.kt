/*
 * Declares the booking API's GET endpoints, all under api/integrations/{poiId}, with the user id
 * and session key sent as query parameters. Each suspend call returns a Retrofit Response, so
 * callers see the status code and error body themselves.
 */
package nz.co.zenteto.app_component.profile.booking.network

import nz.co.zenteto.app_component.profile.booking.model.AvailabilityActivityDetails
import nz.co.zenteto.app_component.profile.booking.model.AvailabilityDetails
import nz.co.zenteto.app_component.profile.booking.model.BookingsOverview
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface BookingApi {
    @GET("api/integrations/{poiId}/summary")
    suspend fun getBookingsOverview(
        @Path("poiId") poiId: Long,
        @Query("user_id") userId: Long,
        @Query("session_key") sessionKey: String
    ): Response<BookingsOverview>

    @GET("api/integrations/{poiId}/availability")
    suspend fun getAvailability(
        @Path("poiId") poiId: Long,
        @Query("accommodation_type_id", encoded = true) accommodationTypeId: String,
        @Query("user_id") userId: Long,
        @Query("session_key") sessionKey: String
    ): Response<AvailabilityDetails>

    /**
     * Uses the same availability path as getAvailability, but sends product_id and decodes the
     * body into AvailabilityActivityDetails.
     */
    @GET("api/integrations/{poiId}/availability")
    suspend fun getActivityAvailability(
        @Path("poiId") poiId: Long,
        @Query("product_id", encoded = true) productId: Long,
        @Query("user_id") userId: Long,
        @Query("session_key") sessionKey: String
    ): Response<AvailabilityActivityDetails>
}
