package nz.co.zenteto.app_component.profile.booking.network

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import nz.co.zenteto.resource.Resource

/**
 * Performs a network-only GET operation and exposes its states as [LiveData].
 * It does not handle any local database operations.
 *
 * @param T The type of the data that the network call is expected to return.
 * @param networkCall A suspending lambda expression that performs the actual
 * network request and returns a [Resource] object.
 * @return A [LiveData] object of type [Resource] that emits:
 * 1. An initial loading state to indicate the operation has started.
 * 2. The result of the network call itself.
 */
fun <T> performGetOperation(networkCall: suspend () -> Resource<T>): LiveData<Resource<T>> =
    liveData {
        // Loading is emitted first, so observers get a state while the request is suspended.
        emit(Resource.loading())
        // The block runs once an observer is active. Each call returns a new LiveData and
        // therefore starts a new request.
        val source = networkCall.invoke()
        // Emit the final result from the network call.
        emit(source)
    }
