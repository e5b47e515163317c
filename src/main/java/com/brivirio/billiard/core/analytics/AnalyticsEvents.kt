/*
 * Builds AnalyticsEvent values from key-value pairs, and result puts the page, action and result
 * properties ahead of any extras.
 */
package com.brivirio.billiard.core.analytics

object AnalyticsEvents {
    fun create(name: AnalyticsEventName, vararg properties: Pair<String, Any?>): AnalyticsEvent =
        AnalyticsEvent(
            name = name,
            properties = buildMap {
                // Pairs with a null value are dropped. A repeated key keeps the later value, so an
                // extra that reuses "page" overrides the page argument.
                properties.forEach { (key, value) ->
                    value?.let { put(key, it) }
                }
            },
        )

    fun result(
        name: AnalyticsEventName,
        page: String,
        action: String,
        result: String,
        vararg extra: Pair<String, Any?>,
    ): AnalyticsEvent = create(
        name = name,
        AnalyticsProperty.PAGE to page,
        AnalyticsProperty.ACTION to action,
        AnalyticsProperty.RESULT to result,
        *extra,
    )
}
