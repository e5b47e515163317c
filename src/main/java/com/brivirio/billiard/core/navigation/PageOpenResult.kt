/*
 * Reports an open attempt's outcome: opened, failed with a reason, or nothing done.
 */
package com.brivirio.billiard.core.navigation

sealed interface PageOpenResult {
    data object Opened : PageOpenResult
    data class Failed(val reason: PageOpenFailureReason) : PageOpenResult
    data object NoAction : PageOpenResult
}
