/*
 * Base type for analytics events: a name, parameters, and the providers that should receive it.
 */
package nz.co.zenteto.analytics

/**
 * params is a var so subclasses can fill it in an init block after construction.
 */
abstract class AnalyticsEvent(
    val eventName: String,
    var params: Map<String, Any?> = emptyMap(),
    val providers: List<AnalyticsProvider> = listOf(AnalyticsProvider.ANALYTICS_FIREBASE),
)
