package nz.co.zenteto.datasource

import nz.co.zenteto.resource.Resource
import retrofit2.Response

/**
 * Base of the remote data sources: runs a Retrofit call and turns its response into a [Resource].
 */
abstract class BaseDataSource {

    /**
     * SUCCESS for a successful response with a body; ERROR with the HTTP code and message
     * otherwise, or with the exception's message when the call fails.
     */
    protected suspend fun <T> getResult(call: suspend () -> Response<T>): Resource<T> {
        try {
            val response = call()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) return Resource.success(body)
            }
            return error("${response.code()} ${response.message()}")
        } catch (e: Exception) {
            return error(e.message ?: e.toString())
        }
    }

    private fun <T> error(message: String): Resource<T> =
        Resource.error("Network call has failed for a following reason: $message")
}
