/*
 * Routes incoming smart-link URIs to in-app pages based on the stored privacy consent decision,
 * and runs a one-time install attribution request once consent is accepted. handleUri picks a
 * mode. A link that arrives before any decision waits in a pending gate until onHostReady,
 * onPrivacyAccepted or onBrowseOnly drains it. With consent accepted, a link is parsed locally
 * first and is sent to SmartLinkClient for resolution only when local parsing fails on path,
 * parameters or route. Each resolved outcome ends in open or reportParseFailure, and both record
 * an analytics event; client callbacks are moved onto one main-thread scope.
 */
package com.brivirio.billiard.navigation

import android.content.Context
import android.net.Uri
import android.widget.Toast

import com.brivirio.billiard.R
import com.brivirio.billiard.core.analytics.AnalyticsEventName
import com.brivirio.billiard.core.analytics.AnalyticsEvents
import com.brivirio.billiard.core.analytics.AnalyticsInitializer
import com.brivirio.billiard.core.analytics.AnalyticsTracker
import com.brivirio.billiard.core.analytics.SmartLinkClient
import com.brivirio.billiard.core.analytics.SmartLinkResult
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.navigation.PageManager
import com.brivirio.billiard.core.navigation.PageOpenResult

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Singleton, so the pending link, the attribution gate and the scope are shared by every caller
 * that injects it.
 */
@Singleton
class SmartLinkCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val initializer: AnalyticsInitializer,
    private val smartLinkClient: SmartLinkClient,
    private val routeParser: SmartLinkRouteParser,
    private val pageManager: PageManager,
    private val analyticsTracker: AnalyticsTracker,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and later launches;
     * Main.immediate runs work started on the main thread without a redispatch, while callbacks
     * from other threads are posted to main.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Holds a link that arrived while consent was Unknown until a later decision drains it through
     * consume.
     */
    private val pendingUriGate = PendingSmartLinkGate<Uri>()
    /**
     * Decides whether install attribution may be scheduled; allowRetry is called after a consent
     * change or an error so a later call can schedule again.
     */
    private val installAttributionGate = InstallAttributionGate()

    /**
     * Null URIs are ignored. With decision Unknown the link is queued, with BrowseOnly it is
     * parsed locally without the client, and with Accepted it goes to handleAcceptedUri.
     */
    fun handleUri(uri: Uri?) {
        if (uri == null) return

        when (smartLinkHandlingMode(privacyDecision())) {
            SmartLinkHandlingMode.Queue -> pendingUriGate.queue(uri)
            SmartLinkHandlingMode.LocalOnly -> handleLocalUri(uri)
            SmartLinkHandlingMode.Umeng -> handleAcceptedUri(uri)
        }
    }

    /**
     * Does nothing unless consent is Accepted; then it initializes, replays any queued link with
     * full handling and schedules install attribution.
     */
    fun onHostReady() {
        if (privacyDecision() != PrivacyConsentDecision.Accepted) return
        initializer.initializeAfterConsent()
        flushPendingUri()
        scheduleInstallAttribution()
    }

    /**
     * Does not re-read the stored decision, and schedules attribution only if the initializer
     * reports success.
     */
    fun onPrivacyAccepted() {
        initializer.initializeAfterConsent()
        flushPendingUri()
        if (initializer.isInitialized()) {
            scheduleInstallAttribution()
        }
    }

    /**
     * The queued link, if any, gets local-only routing; initialization and the client are not
     * touched.
     */
    fun onBrowseOnly() {
        pendingUriGate.consume()?.let(::handleLocalUri)
    }

    private fun handleAcceptedUri(uri: Uri) {
        initializer.initializeAfterConsent()
        val localResult = routeParser.parse(uri)
        // Scheme or host failures are rejected outright, and the client is never asked about them.
        if (localResult is SmartLinkParseResult.Failure &&
            localResult.reason in setOf(SmartLinkParseFailure.INVALID_SCHEME, SmartLinkParseFailure.INVALID_HOST)
        ) {
            reportParseFailure(localResult.reason, SOURCE_DIRECT)
            return
        }
        // A local success opens at once; the client call then serves attribution only, and its
        // errors are just logged.
        if (localResult is SmartLinkParseResult.Success) {
            open(localResult.route, SOURCE_DIRECT)
            smartLinkClient.handleUri(context, uri) { result ->
                if (result is SmartLinkResult.Error) {
                    AppLogger.w(TAG, "U-Link attribution failed after local route opened: category=${result.category}")
                }
            }
            return
        }

        // Only the first callback delivery is handled.
        val done = AtomicBoolean(false)
        // Remaining failures (path, parameters, unknown route) are passed to the client, and its
        // callback is moved onto scope.
        smartLinkClient.handleUri(context, uri) { result ->
            scope.launch {
                // A second delivery finds done already true and is dropped.
                if (!done.compareAndSet(false, true)) return@launch
                when (result) {
                    is SmartLinkResult.Link -> {
                        // A Link payload is parsed as a route; if that also fails, the original
                        // local failure reason is reported, not the payload's.
                        val fallback = routeParser.parse(result.payload)
                        if (fallback is SmartLinkParseResult.Success) {
                            open(fallback.route, SOURCE_DIRECT)
                        } else {
                            handleParseResult(localResult, SOURCE_DIRECT)
                        }
                    }
                    is SmartLinkResult.Install -> handleParseResult(localResult, SOURCE_DIRECT)
                    is SmartLinkResult.Error -> handleParseResult(localResult, SOURCE_DIRECT)
                }
            }
        }
    }

    /**
     * Parses, then opens or reports, without involving the client; used for BrowseOnly links.
     */
    private fun handleLocalUri(uri: Uri) {
        handleParseResult(routeParser.parse(uri), SOURCE_DIRECT)
    }

    /**
     * The queued link is handled as if it had just arrived with consent accepted, including the
     * client fallback.
     */
    private fun flushPendingUri() {
        pendingUriGate.consume()?.let(::handleAcceptedUri)
    }

    /**
     * Without a storage service nothing is scheduled; the persisted completion flag goes to the
     * gate, which returns false when scheduling is not allowed.
     */
    private fun scheduleInstallAttribution() {
        val storage = RepositoryProvider.storageService ?: return
        if (!installAttributionGate.trySchedule(
                storage.getBoolean(KEY_INSTALL_ATTRIBUTION_COMPLETED, false),
            )
        ) {
            return
        }
        scope.launch {
            // Waits 1500 ms before asking the client.
            delay(INSTALL_ATTRIBUTION_DELAY_MS)
            // Consent may have changed during the delay; allow a later retry.
            if (privacyDecision() != PrivacyConsentDecision.Accepted) {
                installAttributionGate.allowRetry()
                return@launch
            }
            smartLinkClient.requestInstallAttribution(context, false) { result ->
                scope.launch {
                    // Install and Link results persist completion so later calls see the flag set;
                    // Error leaves the flag unset and reopens the gate.
                    when (result) {
                        is SmartLinkResult.Install -> {
                            storage.putBoolean(KEY_INSTALL_ATTRIBUTION_COMPLETED, true)
                            // A null payload is reported as no_match, any payload as matched.
                            if (result.payload == null) {
                                reportInstallResult(RESULT_NO_MATCH)
                            } else {
                                reportInstallResult(RESULT_MATCHED)
                            }
                        }
                        is SmartLinkResult.Link -> {
                            storage.putBoolean(KEY_INSTALL_ATTRIBUTION_COMPLETED, true)
                            reportInstallResult(RESULT_MATCHED)
                        }
                        is SmartLinkResult.Error -> {
                            installAttributionGate.allowRetry()
                            reportInstallResult(RESULT_ERROR, result.category)
                        }
                    }
                }
            }
        }
    }

    private fun handleParseResult(result: SmartLinkParseResult, source: String) {
        when (result) {
            is SmartLinkParseResult.Success -> open(result.route, source)
            is SmartLinkParseResult.Failure -> reportParseFailure(result.reason, source)
        }
    }

    /**
     * PageManager always receives SOURCE_UMENG_ULINK, while the analytics event carries the
     * caller's source; the result is success only when the page manager returns Opened.
     */
    private fun open(route: SmartLinkRoute, source: String) {
        val opened = pageManager.open(context, route.page, SOURCE_UMENG_ULINK) is PageOpenResult.Opened
        analyticsTracker.track(
            AnalyticsEvents.result(
                AnalyticsEventName.ULINK_ROUTE_RESULT,
                PAGE_APP,
                route.routeName,
                if (opened) RESULT_SUCCESS else RESULT_ERROR,
                "source" to source,
            ),
        )
    }

    /**
     * For example, INVALID_HOST is logged and tracked as error_code invalid_host, then a short
     * toast tells the user the link could not be opened.
     */
    private fun reportParseFailure(reason: SmartLinkParseFailure, source: String) {
        AppLogger.w(TAG, "Rejected U-Link route: reason=${reason.name.lowercase()}")
        analyticsTracker.track(
            AnalyticsEvents.result(
                AnalyticsEventName.ULINK_ROUTE_RESULT,
                PAGE_APP,
                ACTION_PARSE,
                RESULT_ERROR,
                "error_code" to reason.name.lowercase(),
                "source" to source,
            ),
        )
        AppToast.makeText(context, R.string.smart_link_open_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * errorCategory stays null for matched and no_match results.
     */
    private fun reportInstallResult(result: String, errorCategory: String? = null) {
        analyticsTracker.track(
            AnalyticsEvents.result(
                AnalyticsEventName.ULINK_INSTALL_RESULT,
                PAGE_APP,
                ACTION_ATTRIBUTION,
                result,
                "error_category" to errorCategory,
            ),
        )
    }

    /**
     * A missing consent store counts as Unknown, so links are queued rather than handled.
     */
    private fun privacyDecision(): PrivacyConsentDecision =
        RepositoryProvider.privacyConsentStore?.decision() ?: PrivacyConsentDecision.Unknown

    private companion object {
        const val TAG = "SmartLinkCoordinator"
        const val INSTALL_ATTRIBUTION_DELAY_MS = 1500L
        /**
         * Preference key for the persisted completion flag; a new key reads as false, so
         * attribution would run again on existing installs.
         */
        const val KEY_INSTALL_ATTRIBUTION_COMPLETED = "umeng_ulink_install_attribution_completed_v1"
        const val PAGE_APP = "app"
        const val ACTION_ATTRIBUTION = "attribution"
        const val ACTION_PARSE = "parse"
        const val RESULT_SUCCESS = "success"
        const val RESULT_MATCHED = "matched"
        const val RESULT_NO_MATCH = "no_match"
        const val RESULT_ERROR = "error"
        const val SOURCE_DIRECT = "direct_link"
        const val SOURCE_UMENG_ULINK = "umeng_ulink"
    }
}
