/*
 * Gives booking data for one customer by wrapping each BookingRemoteDataSource call in
 * performGetOperation. The data source is built once with the app's user agent, and the timestamp
 * and session key come from AppSettings inside each lambda.
 */
package nz.co.zenteto.app_component.profile.booking.repository

import android.app.Application
import nz.co.zenteto.app_component.profile.booking.network.BookingRemoteDataSource
import nz.co.zenteto.app_component.profile.booking.network.performGetOperation
import nz.co.zenteto.util.AppSettings

@Suppress("TooManyFunctions")
class BookingRepository(val application: Application) {

    private val api = BookingRemoteDataSource(AppSettings.getUserAgent(application))

    /**
     * The timestamp and session key are read when the lambda runs, not when the repository is
     * built, so each run uses the values current at that moment.
     */
    fun getBookings(customerId: Long) = performGetOperation {
        api.getBookings(customerId, AppSettings.getTimestamp(application), AppSettings.getSessionKey(application))
    }

    fun getActivityAvailability(customerId: Long, activityId: Long) = performGetOperation {
        api.getActivityAvailability(
            customerId,
            activityId,
            AppSettings.getTimestamp(application),
            AppSettings.getSessionKey(application)
        )
    }

    fun getAvailability(customerId: Long, productId: String) = performGetOperation {
        api.getAvailability(customerId, productId, AppSettings.getTimestamp(application), AppSettings.getSessionKey(application))
    }

}
