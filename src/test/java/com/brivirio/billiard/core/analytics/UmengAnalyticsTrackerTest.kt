/*
 * Checks UmengAnalyticsTracker's consent gating and filtering, with a delivery that records track
 * and signIn calls into sent and a runtime whose preInitialize and initialize do nothing. Nothing
 * is delivered until runtime.initializeAfterConsent has run. After that, generic events go out
 * with their own properties. Named contract events keep only their listed properties, gain
 * session_id, and are dropped when a required property is missing or the id is not in the
 * contract.
 */
package com.brivirio.billiard.core.analytics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UmengAnalyticsTrackerTest {
    /**
     * Each entry is an event id with the properties the tracker handed to delivery.
     */
    private val sent = mutableListOf<Pair<String, Map<String, Any>>>()
    private val delivery = object : UmengAnalyticsDelivery {
        override fun track(eventId: String, properties: Map<String, Any>) { sent += eventId to properties }
        override fun onPageStart(pageName: String) = Unit
        override fun onPageEnd(pageName: String) = Unit
        override fun signIn(userId: String, provider: String?) { sent += "sign_in" to mapOf("user" to userId) }
        override fun setUserProperty(key: String, value: Any) = Unit
        override fun signOff() = Unit
    }
    private val runtime = UmengRuntime(
        UmengConfig(appKey = "k", channel = "c", enabled = true, debugLogging = false),
        object : UmengRuntimeOperations {
            override fun preInitialize() = Unit
            override fun initialize() = Unit
        },
    )
    /**
     * The { "s1" } lambda supplies the session id that contract events carry as session_id.
     */
    private val tracker = UmengAnalyticsTracker(runtime, delivery, EmptyCommonPropsProvider, true, { "s1" }, { 1000L }, { 0L })

    @Test
    fun nothingIsSentBeforeConsentInitialization() {
        // Both kinds of call are made before consent, and neither may reach delivery.
        tracker.track(AnalyticsEvents.create(AnalyticsEventName.TAB_CLICK, "page" to "news"))
        tracker.track("login_success", mapOf("login_method" to "sms"))
        assertTrue(sent.isEmpty())
    }

    @Test
    fun genericEventsGoOutUnderTheirIdWithTheirProperties() {
        runtime.initializeAfterConsent()
        tracker.track(AnalyticsEvents.result(AnalyticsEventName.LOGIN_RESULT, "auth_login_phone", "login", "success"))
        // single() also asserts that exactly one event was sent.
        assertEquals("login_result" to mapOf("page" to "auth_login_phone", "action" to "login", "result" to "success"), sent.single())
    }

    @Test
    fun umengEventsKeepListedPropertiesAndAddTheSession() {
        runtime.initializeAfterConsent()
        tracker.track("login_success", mapOf("login_method" to "sms", "secret" to "x"))
        val (id, props) = sent.single()
        assertEquals("login_success", id)
        assertEquals("sms", props["login_method"])
        assertEquals("s1", props["session_id"])
        // An unlisted property such as "secret" is stripped rather than forwarded.
        assertTrue("secret" !in props)
    }

    @Test
    fun umengEventsMissingARequiredPropertyAreDropped() {
        runtime.initializeAfterConsent()
        tracker.track("login_success", emptyMap())
        // An unknown id is dropped even when it carries a valid property.
        tracker.track("not_a_contract_event", mapOf("login_method" to "sms"))
        assertTrue(sent.isEmpty())
    }
}
