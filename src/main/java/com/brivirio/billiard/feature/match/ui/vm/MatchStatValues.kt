package com.brivirio.billiard.feature.match.ui.vm

import androidx.annotation.StringRes

/**
 * File-private. A null side means that stat has no value, which is distinct from zero.
 */
private data class MatchStatValues(
    val id: String,
    @StringRes val labelResId: Int,
    val leftValue: Number?,
    val rightValue: Number?,
)
