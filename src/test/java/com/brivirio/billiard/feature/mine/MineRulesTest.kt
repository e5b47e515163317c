/*
 * Checks pure Mine-feature functions directly, with no Android runtime. It covers which entry
 * types the navigation policy puts behind login, the order visibleMineEntries returns, how bound
 * mobiles are masked, when the help hotline is shown, agreement deep links parsed back to their
 * tab, and booking row text and score parsing.
 */
package com.brivirio.billiard.feature.mine

import com.brivirio.billiard.core.data.repository.MineEntry
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.feature.mine.api.AgreementPolicyDeepLink
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab
import com.brivirio.billiard.feature.mine.navigation.MineNavigationPolicy
import com.brivirio.billiard.feature.mine.ui.screen.HelpHotlineDisplay
import com.brivirio.billiard.feature.mine.ui.screen.helpHotlineDisplayOrNull
import com.brivirio.billiard.feature.mine.ui.screen.maskBoundMobileOrNull
import com.brivirio.billiard.feature.mine.ui.vm.buildBookingMetaText
import com.brivirio.billiard.feature.mine.ui.vm.parseBookingScoreSide
import com.brivirio.billiard.feature.mine.ui.vm.visibleMineEntries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the Mine pages rest on. */
class MineRulesTest {
    @Test
    fun loginGateCoversThePersonalEntriesOnly() {
        // Passes every MineEntryType through requiresLogin; the gated set must be exactly these
        // six, so a newly gated type has to be added here.
        val gated = MineEntryType.entries.filter(MineNavigationPolicy::requiresLogin).toSet()
        assertEquals(
            setOf(MineEntryType.History, MineEntryType.Following, MineEntryType.Booking, MineEntryType.Comments, MineEntryType.Invite, MineEntryType.Feedback),
            gated,
        )
    }

    @Test
    fun entryListKeepsItsOrderAndHidesOthers() {
        // Input order is Settings, History, Help, Feedback; the result drops History and returns
        // Feedback, Help, Settings whatever order they came in.
        val shuffled = listOf(MineEntryType.Settings, MineEntryType.History, MineEntryType.Help, MineEntryType.Feedback)
            .map { MineEntry(it) }
        assertEquals(listOf(MineEntryType.Feedback, MineEntryType.Help, MineEntryType.Settings), visibleMineEntries(shuffled).map { it.type })
    }

    @Test
    fun boundMobileIsMasked() {
        // Trims first, then keeps the first three and last four digits; a value already masked
        // comes back unchanged, the 5-digit 12345 becomes four stars, and blank input gives null.
        assertEquals("138****0000", maskBoundMobileOrNull(" 13800000000 "))
        assertEquals("138****0000", maskBoundMobileOrNull("138****0000"))
        assertEquals("****", maskBoundMobileOrNull("12345"))
        assertNull(maskBoundMobileOrNull("  "))
    }

    @Test
    fun hotlineNeedsANumberAndKeepsHoursOnlyWhenGiven() {
        // A blank number gives null even when hours are given; a trailing space is trimmed from
        // the number, and blank hours become null.
        assertNull(helpHotlineDisplayOrNull(" ", "9:00-21:00"))
        assertEquals(HelpHotlineDisplay("400-000-0000", null), helpHotlineDisplayOrNull("400-000-0000 ", " "))
    }

    @Test
    fun agreementLinksRoundTrip() {
        // Each tab's URI, split into scheme, host and path, must parse back to the same tab.
        AgreementPolicyTab.entries.forEach { tab ->
            val uri = java.net.URI(AgreementPolicyDeepLink.uri(tab))
            assertEquals(tab, AgreementPolicyDeepLink.parse(uri.scheme, uri.host, uri.path))
        }
        // The https scheme is refused, and so is a trailing slash on the path; both give null.
        assertNull(AgreementPolicyDeepLink.parse("https", "open", "/privacy-policy"))
        assertNull(AgreementPolicyDeepLink.parse("billiard-agreement-policy", "open", "/privacy-policy/"))
    }

    @Test
    fun bookingRowTextAndScores() {
        // With these three parts the meta text equals the second argument; the score side is the
        // number before or after the - or :, and -- gives null.
        assertEquals("Open · Final", buildBookingMetaText("Open", "Open · Final", "Final"))
        assertEquals(5, parseBookingScoreSide("5-3", left = true))
        assertEquals(3, parseBookingScoreSide("5:3", left = false))
        assertNull(parseBookingScoreSide("--", left = true))
    }
}
