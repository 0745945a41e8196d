/*
 * Builds one Retrofit instance for the booking API at construction time. Its OkHttp client stamps
 * every request with the given User-Agent, and kotlinx.serialization decodes the JSON bodies.
 * create returns typed services that all share that client.
 */
package nz.co.zenteto.app_component.profile.booking.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import nz.co.zenteto.api.ApiUrls
import retrofit2.Retrofit

@Suppress("OPT_IN_USAGE")
class ApiClient(userAgent: String) {
    private val contentType = MediaType.get("application/json")

    private val okHttpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptor(userAgent))

    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Kotlin initializes properties in declaration order, so this must stay below contentType, the
     * builder and json, which it reads.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiUrls.getBookingApiUrl())
        .addConverterFactory(json.asConverterFactory(contentType))
        .client(okHttpClientBuilder.build())
        .build()

    private class UserAgentInterceptor(private val userAgent: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // header replaces any User-Agent already on the request instead of adding a second
            // one.
            val request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build()
            return chain.proceed(request)
        }
    }

    fun <S> create(service: Class<S>): S = retrofit.create(service)
}
