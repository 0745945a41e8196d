/*
 * Drives the customer's booking screen: it loads the bookings overview through BookingRepository,
 * passes on availability lookups, and turns user actions into navigation requests plus analytics.
 * Navigation goes out as Event-wrapped Intents or Fragments on two LiveData streams that the view
 * observes, so this class never starts screens itself. The overview reloads each time
 * refreshTrigger is set, because switchMap swaps in a fresh repository LiveData. Each action
 * method except openGallery and the two date-picker openers reports a click through the analytics
 * interactor, tagged with customerId.
 */
package nz.co.zenteto.app_component.profile.booking.viewmodel

import android.app.Application
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import nz.co.zenteto.app_component.booking.BookingDatePickerDialog
import nz.co.zenteto.app_component.profile.booking.repository.BookingRepository
import nz.co.zenteto.app_component.profile.booking.analytics.BookingAnalyticsInteractor
import nz.co.zenteto.app_component.profile.booking.model.AccomodationBooking
import nz.co.zenteto.app_component.profile.booking.model.ActivityBooking
import nz.co.zenteto.app_component.profile.booking.model.AvailabilityActivityDetails
import nz.co.zenteto.app_component.profile.booking.model.AvailabilityDetails
import nz.co.zenteto.app_component.profile.booking.model.AvailabilityType
import nz.co.zenteto.app_component.profile.booking.model.BookingDatePickerData
import nz.co.zenteto.app_component.profile.booking.model.BookingType
import nz.co.zenteto.app_component.profile.booking.model.BookingsOverview
import nz.co.zenteto.app_component.profile.booking.model.SessionItem
import nz.co.zenteto.app_component.profile.booking.model.SessionType
import nz.co.zenteto.app_component.profile.gallery.GalleryImage
import nz.co.zenteto.data_and_sync.entity.RequiredPropertyNotFoundException
import nz.co.zenteto.resource.Resource
import nz.co.zenteto.util.event.Event
import nz.co.zenteto.util.intent.BookingActivityIntent
import nz.co.zenteto.util.intent.GalleryActivityIntent

class BookingViewModel(application: Application, private val customerId: Long) : AndroidViewModel(application) {

    private val repository = BookingRepository(application)
    /**
     * Used only for sendBookingClicked calls; it starts no screens.
     */
    private val bookingNavigator = BookingAnalyticsInteractor(application)

    private val intentTrigger = MutableLiveData<Event<Intent>>()
    /**
     * Read-only upcast views of the triggers, so only this class can post navigation events.
     */
    val intents = intentTrigger as LiveData<Event<Intent>>

    private val fragmentTrigger = MutableLiveData<Event<Fragment>>()
    val fragments = fragmentTrigger as LiveData<Event<Fragment>>

    /**
     * Starts out holding Unit, so the switchMap below fetches once as soon as bookingsOverview
     * gains an active observer. refresh() sets Unit again, and because setValue dispatches even an
     * equal value, switchMap swaps in a new getBookings source.
     */
    private val refreshTrigger = MutableLiveData(Unit)
    val bookingsOverview: LiveData<Resource<BookingsOverview>> = refreshTrigger.switchMap {
        repository.getBookings(customerId)
    }

    fun getActivityAvailability(activityId: Long): LiveData<Resource<AvailabilityActivityDetails>> =
        repository.getActivityAvailability(customerId, activityId)

    fun getAvailability(productId: String): LiveData<Resource<AvailabilityDetails>> =
        repository.getAvailability(customerId, productId)

    /**
     * If bookingUrl is null, the Elvis return exits before any dialog is made, so nothing is
     * emitted.
     */
    fun openAccommodationBooking(availability: AvailabilityDetails) {
        val bookingData = BookingDatePickerData(
            maximumBooking = availability.maximumBooking,
            minimumBooking = availability.minimumBooking,
            maximumBookingDate = availability.maximumBookingDate,
            minimumBookingDate = availability.minimumBookingDate,
            bookingUrl = availability.bookingUrl ?: return,
            unavailableDates = availability.unavailableDates,
            type = BookingType.ACCOMMODATION
        )

        val dialog = BookingDatePickerDialog.newInstance(bookingData)

        fragmentTrigger.value = Event(dialog)
    }

    /**
     * Same flow as the accommodation case, but it uses fullBookingUrl and passes no minimum or
     * maximum booking counts.
     */
    fun openActivityBooking(availability: AvailabilityActivityDetails) {
        val bookingData = BookingDatePickerData(
            maximumBookingDate = availability.maximumBookingDate,
            minimumBookingDate = availability.minimumBookingDate,
            bookingUrl = availability.fullBookingUrl ?: return,
            unavailableDates = availability.unavailableDates,
            type = BookingType.ACTIVITY
        )

        val dialog = BookingDatePickerDialog.newInstance(bookingData)

        fragmentTrigger.value = Event(dialog)
    }

    /**
     * Only records a CHOOSE_DATE click; it emits no intent or fragment.
     */
    fun chooseActivityDate(booking: ActivityBooking) {
        bookingNavigator.sendBookingClicked(customerId, SessionType.CHOOSE_DATE, booking.name)
    }

    fun openSession(booking: SessionItem, bookingName: String) {
        val intent = booking.absoluteBookingUrl?.let { Event(
            BookingActivityIntent(
                getApplication<Application>(),
                it
            )
        ) }

        // When absoluteBookingUrl is null this posts null, so observers receive null instead of an
        // Event, yet the click is still reported below.
        intentTrigger.value = intent

        bookingNavigator.sendBookingClicked(customerId, booking.type, bookingName)
    }

    fun chooseAccommodationDate(booking: AccomodationBooking) {
        bookingNavigator.sendBookingClicked(customerId, SessionType.CHOOSE_DATE, booking.name)
    }

    fun openAvailability(accomodationBooking: AvailabilityType, bookingName: String) {
        val intent = accomodationBooking.bookingUrl?.let { Event(
            BookingActivityIntent(
                getApplication<Application>(),
                it
            )
        ) }

        // Same null case as in openSession, keyed on bookingUrl.
        intentTrigger.value = intent

        bookingNavigator.sendBookingClicked(customerId, accomodationBooking.type, bookingName)
    }

    fun openGallery(photos: List<String>) {

        val galleryImages = mutableListOf<GalleryImage>()

        // Photos whose GalleryImage construction throws RequiredPropertyNotFoundException are
        // dropped without notice; for example, three URLs with one failing yield a gallery of two.
        photos.forEach {
            try {
                galleryImages.add(GalleryImage(it))
            } catch (_: RequiredPropertyNotFoundException) {
            }
        }

        // The gallery intent is posted even if every photo was dropped, giving an empty list.
        intentTrigger.value = Event(GalleryActivityIntent(getApplication<Application>(), galleryImages))
    }

    fun refresh() {
        refreshTrigger.value = Unit
    }

}
