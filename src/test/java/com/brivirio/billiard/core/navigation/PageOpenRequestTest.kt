/*
 * Checks how PageOpenRequest.resolve turns a numeric type and a target string into a
 * PageOpenRequestResolution. The possible outcomes are no action, an in-app web view, the external
 * browser, an in-app page, or a rejection that carries its reason.
 */
package com.brivirio.billiard.core.navigation

import org.junit.Assert.assertEquals
import org.junit.Test

class PageOpenRequestTest {
    /**
     * Title defaults to empty and source to null, so most cases vary only the type and the target.
     */
    private fun resolve(type: Int, target: String?, title: String = "", source: String? = null) =
        PageOpenRequest(type, target, title, source).resolve()

    @Test
    fun unknownTypeIsRejectedBeforeTheTarget() {
        // Type 99 with a null target reports UNKNOWN_TYPE rather than INVALID_TARGET, so the type
        // is judged before the target.
        assertEquals(PageOpenRequestResolution.Rejected(PageOpenFailureReason.UNKNOWN_TYPE), resolve(99, null))
    }

    @Test
    fun noJumpIgnoresTheTarget() {
        // Type 1 resolves to NoAction even for a target that isn't a URL.
        assertEquals(PageOpenRequestResolution.NoAction, resolve(1, "not a url"))
    }

    @Test
    fun webViewAndOutAppNeedAnHttpUrl() {
        // Target, title and source are trimmed, and a source of only spaces becomes null; an ftp
        // target is rejected as INVALID_TARGET.
        assertEquals(
            PageOpenRequestResolution.WebView("https://a.example/x", "T", "home"),
            resolve(2, " https://a.example/x ", " T ", " home "),
        )
        assertEquals(PageOpenRequestResolution.ExternalBrowser("http://a.example", null), resolve(3, "http://a.example", source = "  "))
        assertEquals(PageOpenRequestResolution.Rejected(PageOpenFailureReason.INVALID_TARGET), resolve(2, "ftp://a.example"))
    }

    @Test
    fun newsTypesOpenNewsDetail() {
        // Types 4 and 7 both lead to the news detail page with the trimmed id; a target of only
        // spaces is rejected after trimming.
        assertEquals(PageOpenRequestResolution.InApp(InAppPage.NewsDetail("n1"), null), resolve(4, " n1 "))
        assertEquals(PageOpenRequestResolution.InApp(InAppPage.NewsDetail("n2"), null), resolve(7, "n2"))
        assertEquals(PageOpenRequestResolution.Rejected(PageOpenFailureReason.INVALID_TARGET), resolve(4, " "))
    }

    @Test
    fun matchRankingAndVideoOpenTheirPages() {
        assertEquals(PageOpenRequestResolution.InApp(InAppPage.MatchDetail("m1"), null), resolve(5, "m1"))
        // The ranking page takes no id, so type 6 resolves with a null target.
        assertEquals(PageOpenRequestResolution.InApp(InAppPage.OfficialPlayerRanking, null), resolve(6, null))
        assertEquals(PageOpenRequestResolution.InApp(InAppPage.VideoPlayer("v1"), null), resolve(8, "v1"))
    }
}
