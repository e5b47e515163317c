/*
 * Turns repository match summaries into list items for the booking reminders screen, and provides
 * stateless helpers that the view model calls for sorting, meta text, score parsing,
 * cancel-failure toasts and today's date key. Every mapped item is marked as followed.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.core.data.repository.MatchLiveChannel
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.feature.mine.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val ISO_DATE_PATTERN = "yyyy-MM-dd"

/**
 * Blank fields get placeholders: a blank time shows "--:--", a blank short name falls back to the
 * player's first character, and the score shows "--" unless both sides are present (scores 5 and 3
 * give "5-3").
 */
internal fun MatchSummary.toBookingMatchUiModel(
    dateKey: String,
    dateLabel: String,
    reservationSubmitting: Boolean
): BilliardMatchListItemUiModel {
    // Fall back to the legacy "·"-separated channel string when no structured channels exist
    val channels = liveChannels.takeIf { it.isNotEmpty() } ?: this.channels.toLegacyChannels()
    return BilliardMatchListItemUiModel(
        id = id,
        dateKey = dateKey,
        dateLabel = dateLabel,
        time = time.ifBlank { "--:--" },
        metaText = buildBookingMetaText(series = series, title = title, stage = stage),
        leftName = leftPlayer,
        leftAvatarUrl = leftAvatarUrl,
        leftShortName = leftShortName.ifBlank { leftPlayer.take(1) },
        rightName = rightPlayer,
        rightAvatarUrl = rightAvatarUrl,
        rightShortName = rightShortName.ifBlank { rightPlayer.take(1) },
        scoreText = if (leftScore != null && rightScore != null) "$leftScore-$rightScore" else "--",
        raceFormat = raceFormat,
        status = status,
        fetchingScore = fetchingScore,
        followed = true,
        reservationActionPending = reservationSubmitting,
        channels = BilliardMatchChannelUiModel.fromNames(channels.map { it.name }),
        hasLive = hasLive,
        hasReplay = hasReplay,
        liveStarted = liveStarted,
        leftPlayerId = leftPlayerId,
        rightPlayerId = rightPlayerId
    )
}

internal fun List<BilliardMatchListItemUiModel>.sortedByBookingTime(): List<BilliardMatchListItemUiModel> {
    // Times that cannot be parsed sort as Int.MAX_VALUE, so they go last. sortedBy is stable, so
    // items with equal times keep their input order.
    return sortedBy { it.time.toTimeMinutes() ?: Int.MAX_VALUE }
}

/**
 * Accepts only "H:M" with hour 0..23 and minute 0..59. For example, " 09:30 " gives 570, while
 * "24:00", "9:30:00" and "--:--" give null.
 */
private fun String.toTimeMinutes(): Int? {
    val parts = trim().split(":")
    if (parts.size != 2) return null
    val hour = parts[0].toIntOrNull() ?: return null
    val minute = parts[1].toIntOrNull() ?: return null
    if (hour !in 0..23 || minute !in 0..59) return null
    return hour * 60 + minute
}

fun buildBookingMetaText(series: String, title: String, stage: String): String {
    val normalizedSeries = series.trim()
    // Drop a leading series name from the title so it is not repeated in the meta text
    val normalizedTitle = title.trim()
        .removePrefix("$normalizedSeries ·")
        .removePrefix("$normalizedSeries·")
        .trim()
    // Blank parts are dropped and duplicates are removed. Series "Open", title "Open · Final" and
    // stage "Final" yield "Open · Final".
    return listOf(normalizedSeries, normalizedTitle, stage.trim())
        .filter { it.isNotBlank() }
        .distinct()
        .joinToString(" · ")
}

private fun String.toLegacyChannels(): List<MatchLiveChannel> {
    // Each non-blank piece becomes a channel built from its name only, so "A · B ·" gives channels
    // "A" and "B".
    return split("·")
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .map { MatchLiveChannel(name = it) }
}

internal fun AppError.toCancelToastEffect(): MyBookingRemindersUiEffect.ShowToast {
    val bizMessage = userFacingBizMessageOrNull()
    // Auth, network and server errors use the common messages, and any other error uses the
    // booking cancel failure text. The business message, when there is one, goes along as
    // fallbackMessage.
    val resId = when (this) {
        AppError.Auth -> R.string.common_auth_error
        AppError.Network -> R.string.common_network_error
        AppError.Server -> R.string.common_server_error
        else -> R.string.mine_booking_cancel_failed
    }
    return MyBookingRemindersUiEffect.ShowToast(resId = resId, fallbackMessage = bizMessage)
}

internal fun parseBookingScoreSide(scoreText: String, left: Boolean): Int? {
    // Splits on '-' or ':' and ignores empty and "--" pieces. "5-3" gives 5 or 3, "--" gives null,
    // and "5-x" gives null for the right side.
    val parts = scoreText.split('-', ':').map { it.trim() }.filter { it.isNotEmpty() && it != "--" }
    if (parts.size < 2) return null
    return if (left) parts[0].toIntOrNull() else parts[1].toIntOrNull()
}

internal fun currentIsoDate(): String {
    // Uses a fixed US locale so that the digits stay ASCII, and creates a new formatter on every
    // call.
    return SimpleDateFormat(ISO_DATE_PATTERN, Locale.US).format(Date())
}
