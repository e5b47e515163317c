/*
 * Describes each way a page-open request can resolve: an in-app page, a web view, an external
 * browser, a rejection with a reason, or nothing.
 */
package com.brivirio.billiard.core.navigation

sealed interface PageOpenRequestResolution {
    data class InApp(val page: InAppPage, val source: String?) : PageOpenRequestResolution
    data class WebView(val url: String, val title: String, val source: String?) : PageOpenRequestResolution
    data class ExternalBrowser(val url: String, val source: String?) : PageOpenRequestResolution
    data class Rejected(val reason: PageOpenFailureReason) : PageOpenRequestResolution
    data object NoAction : PageOpenRequestResolution
}
