/*
 * Models three exclusive outcomes, each as its own data class.
 */
package com.brivirio.billiard.core.analytics

sealed interface SmartLinkResult {
    data class Link(val payload: SmartLinkPayload) : SmartLinkResult

    /**
     * Unlike Link, the payload here may be null.
     */
    data class Install(val payload: SmartLinkPayload?) : SmartLinkResult

    data class Error(val category: String) : SmartLinkResult
}
