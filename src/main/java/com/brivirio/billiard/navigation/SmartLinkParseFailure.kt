/*
 * Reasons a local route parse fails; names are lowercased into analytics error codes.
 */
package com.brivirio.billiard.navigation

enum class SmartLinkParseFailure {
    INVALID_SCHEME,
    INVALID_HOST,
    INVALID_PATH,
    MISSING_PARAMETER,
    INVALID_PARAMETER,
    UNKNOWN_ROUTE,
}
