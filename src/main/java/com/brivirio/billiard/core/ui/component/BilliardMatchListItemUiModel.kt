/*
 * Holds one match row for a list, with display-ready strings for a left and a right player plus
 * status, reservation, channel and live or replay flags.
 */
package com.brivirio.billiard.core.ui.component

import com.brivirio.billiard.core.data.repository.MatchStatus

/**
 * Being a data class, equality and copy cover every field, so flipping a flag such as
 * reservationSubmitting through copy gives a new, unequal item; omitted player ids stay empty and
 * strength scores stay null.
 */
data class BilliardMatchListItemUiModel(
    val id: String,
    val dateKey: String,
    val dateHeaderLabel: String,
    val time: String,
    val metaText: String,
    val leftName: String,
    val leftAvatarUrl: String,
    val leftAvatarLabel: String,
    val rightName: String,
    val rightAvatarUrl: String,
    val rightAvatarLabel: String,
    val scoreText: String,
    val raceFormat: String,
    val status: MatchStatus,
    val fetchingScore: Boolean = false,
    val reserved: Boolean,
    val reservationSubmitting: Boolean = false,
    val channels: List<BilliardMatchChannelUiModel> = emptyList(),
    val hasLive: Boolean = false,
    val hasReplay: Boolean = false,
    val liveStarted: Boolean = false,
    val leftPlayerId: String = "",
    val rightPlayerId: String = "",
    val leftStrengthScore: Double? = null,
    val rightStrengthScore: Double? = null,
)
