/*
 * Wraps a page name that must start with a lowercase letter and be 1 to 100 characters of a-z, 0-9
 * or underscore; "home_2" passes, and "Home" throws on construction.
 */
package com.brivirio.billiard.core.analytics

@JvmInline
value class AnalyticsPage(
    val value: String,
) {
    init {
        require(PAGE_NAME_PATTERN.matches(value)) { "Invalid analytics page name" }
    }

    private companion object {
        val PAGE_NAME_PATTERN = Regex("[a-z][a-z0-9_]{0,99}")
    }
}
