/*
 * Outcome of parsing a smart link: a resolved route or a failure reason.
 */
package com.brivirio.billiard.navigation

sealed interface SmartLinkParseResult {
    data class Success(val route: SmartLinkRoute) : SmartLinkParseResult
    data class Failure(val reason: SmartLinkParseFailure) : SmartLinkParseResult
}
