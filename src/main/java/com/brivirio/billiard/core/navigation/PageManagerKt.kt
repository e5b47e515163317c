/*
 * Turns a raw PageOpenRequest into a PageOpenRequestResolution without Android dependencies. The
 * type code picks a branch, and the target is trimmed and checked as an http(s) URL or a non-blank
 * id. Any failure becomes Rejected with a reason instead of throwing.
 */
package com.brivirio.billiard.core.navigation

import java.net.URI
import java.util.Locale

/**
 * 在不触达 Android 上下文的情况下解析一个页面打开请求。
 */
fun PageOpenRequest.resolve(): PageOpenRequestResolution {
    // When fromCode yields null, the request is rejected before the target is read, so
    // UNKNOWN_TYPE takes precedence over INVALID_TARGET.
    val type = PageOpenType.fromCode(typeCode)
        ?: return PageOpenRequestResolution.Rejected(PageOpenFailureReason.UNKNOWN_TYPE)
    val resolvedTarget = target.orEmpty().trim()
    // A blank or whitespace-only source becomes null; for example, "  home " becomes "home".
    val resolvedSource = source?.trim()?.takeIf { it.isNotEmpty() }
    return when (type) {
        PageOpenType.NO_JUMP -> PageOpenRequestResolution.NoAction
        PageOpenType.WEB_VIEW -> {
            val url = resolvedTarget.validHttpUrlOrNull()
                ?: return PageOpenRequestResolution.Rejected(PageOpenFailureReason.INVALID_TARGET)
            PageOpenRequestResolution.WebView(
                url = url,
                title = title.trim(),
                source = resolvedSource
            )
        }

        PageOpenType.OUT_APP -> {
            val url = resolvedTarget.validHttpUrlOrNull()
                ?: return PageOpenRequestResolution.Rejected(PageOpenFailureReason.INVALID_TARGET)
            PageOpenRequestResolution.ExternalBrowser(
                url = url,
                source = resolvedSource
            )
        }

        PageOpenType.NEWS_DETAIL,
        PageOpenType.CONTENT_NEWS_DETAIL -> {
            val articleId = resolvedTarget.requiredBusinessIdOrNull()
                ?: return PageOpenRequestResolution.Rejected(PageOpenFailureReason.INVALID_TARGET)
            PageOpenRequestResolution.InApp(
                page = InAppPage.NewsDetail(newsId = articleId),
                source = resolvedSource
            )
        }

        PageOpenType.MATCH_CHAT_ROOM -> {
            val matchId = resolvedTarget.requiredBusinessIdOrNull()
                ?: return PageOpenRequestResolution.Rejected(PageOpenFailureReason.INVALID_TARGET)
            PageOpenRequestResolution.InApp(
                page = InAppPage.MatchDetail(matchId = matchId),
                source = resolvedSource
            )
        }

        // Needs no target, so an empty or missing target is accepted here.
        PageOpenType.DATA_RANKING -> {
            PageOpenRequestResolution.InApp(
                page = InAppPage.OfficialPlayerRanking,
                source = resolvedSource
            )
        }

        PageOpenType.CONTENT_VIDEO_PLAY -> {
            val videoId = resolvedTarget.requiredBusinessIdOrNull()
                ?: return PageOpenRequestResolution.Rejected(PageOpenFailureReason.INVALID_TARGET)
            PageOpenRequestResolution.InApp(
                page = InAppPage.VideoPlayer(contentId = videoId),
                source = resolvedSource
            )
        }
    }
}

private fun String.validHttpUrlOrNull(): String? {
    val uri = runCatching { URI(this) }.getOrNull() ?: return null
    val scheme = uri.scheme?.lowercase(Locale.ROOT)
    if (scheme !in setOf("http", "https")) return null
    return this.takeIf { !uri.host.isNullOrBlank() }
}

/**
 * The target is already trimmed, so this only rejects empty input; the id is not otherwise
 * validated.
 */
private fun String.requiredBusinessIdOrNull(): String? {
    return takeIf { it.isNotBlank() }
}
