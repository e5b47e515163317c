/*
 * Sends Umeng analytics events for taps on, views of and reservations of matches, from either
 * list-item UI models or MatchSummary records. The match status is mapped by its enum name through
 * UmengStatusValues. List items carry only a combined scoreText, which parseScoreSide splits into
 * side A and side B, while MatchSummary passes its typed scores directly. Most reports return
 * early on a blank id, but both live-click reports send whatever id they have.
 */
package com.brivirio.billiard.feature.data.ui.analytics

import com.brivirio.billiard.core.analytics.UmengStatusValues
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel

/**
 * Mapping goes by the enum constant's name, so renaming a MatchStatus constant changes the string
 * that fromMatchStatusName receives.
 */
internal fun MatchStatus.toUmengMatchStatus(): String = UmengStatusValues.fromMatchStatusName(name)

internal fun BilliardMatchListItemUiModel.reportMatchExposure(exposureDurationSec: Int) {
    // Items without an id are not reported.
    if (id.isBlank()) return
    // scoreText is parsed once for each side, so "3-2" reports scoreA 3 and scoreB 2, and
    // unparseable text reports null for both.
    UmengTrack.matchExposure(
        matchId = id,
        matchStatus = status.toUmengMatchStatus(),
        playerAId = leftPlayerId,
        playerBId = rightPlayerId,
        eventCanonicalId = "",
        exposureDurationSec = exposureDurationSec,
        scoreA = parseScoreSide(scoreText, ownerIsLeft = true),
        scoreB = parseScoreSide(scoreText, ownerIsLeft = false)
    )
}

internal fun BilliardMatchListItemUiModel.reportMatchClick(sourcePage: String) {
    if (id.isBlank()) return
    UmengTrack.matchClick(
        matchId = id,
        matchStatus = status.toUmengMatchStatus(),
        playerAId = leftPlayerId,
        playerBId = rightPlayerId,
        eventCanonicalId = "",
        hasLive = hasLive.toString(),
        sourcePage = sourcePage,
        scoreA = parseScoreSide(scoreText, ownerIsLeft = true),
        scoreB = parseScoreSide(scoreText, ownerIsLeft = false)
    )
}

/**
 * Unlike the other reports, this has no blank-id check. The match id also fills liveSessionId.
 */
internal fun BilliardMatchListItemUiModel.reportLiveClick(sourcePage: String) {
    UmengTrack.liveClick(
        liveSessionId = id,
        matchId = id,
        matchStatus = status.toUmengMatchStatus(),
        sourcePage = sourcePage
    )
}

internal fun BilliardMatchListItemUiModel.reportMatchVideoClick(sourcePage: String) {
    if (id.isBlank()) return
    // Unlike the other reports, eventCanonicalId is sent here as null instead of an empty string,
    // and no status or score is sent.
    UmengTrack.matchVideoClick(
        matchId = id,
        eventCanonicalId = null,
        playerAId = leftPlayerId,
        playerBId = rightPlayerId,
        sourcePage = sourcePage
    )
}

internal fun BilliardMatchListItemUiModel.reportMatchReserveSuccess() {
    if (id.isBlank()) return
    // Only the id, status and players are sent, with no score, event id or source page.
    UmengTrack.matchReserveSuccess(
        matchId = id,
        matchStatus = status.toUmengMatchStatus(),
        playerAId = leftPlayerId,
        playerBId = rightPlayerId,
    )
}

internal fun MatchSummary.reportMatchExposure(exposureDurationSec: Int) {
    if (id.isBlank()) return
    // Scores are taken from the summary's leftScore and rightScore fields, so no text parsing
    // happens here.
    UmengTrack.matchExposure(
        matchId = id,
        matchStatus = status.toUmengMatchStatus(),
        playerAId = leftPlayerId,
        playerBId = rightPlayerId,
        eventCanonicalId = "",
        exposureDurationSec = exposureDurationSec,
        scoreA = leftScore,
        scoreB = rightScore
    )
}

internal fun MatchSummary.reportMatchClick(sourcePage: String) {
    if (id.isBlank()) return
    UmengTrack.matchClick(
        matchId = id,
        matchStatus = status.toUmengMatchStatus(),
        playerAId = leftPlayerId,
        playerBId = rightPlayerId,
        eventCanonicalId = "",
        hasLive = hasLive.toString(),
        sourcePage = sourcePage,
        scoreA = leftScore,
        scoreB = rightScore
    )
}

internal fun MatchSummary.reportLiveClick(sourcePage: String) {
    // A blank id is not filtered here and would be sent as both liveSessionId and matchId.
    UmengTrack.liveClick(
        liveSessionId = id,
        matchId = id,
        matchStatus = status.toUmengMatchStatus(),
        sourcePage = sourcePage
    )
}

// Reads one side of a score text such as "3-2" or "3:2"
private fun parseScoreSide(scoreText: String, ownerIsLeft: Boolean): Int? {
    // Trimming and dropping empty parts means " 3 : 2 " gives ["3","2"], and "3-2-1" still reads
    // only the first two parts.
    val normalized = scoreText
        .split('-', ':')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
    // Text with no separator, such as "VS" or "", leaves fewer than two parts, so both sides
    // report null.
    if (normalized.size < 2) return null
    val index = if (ownerIsLeft) 0 else 1
    // Each side is checked on its own, so "3-x" gives 3 for side A and null for side B.
    return normalized[index].toIntOrNull()
}
