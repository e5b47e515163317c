/*
 * Holds an immutable snapshot of the feedback form; its defaults describe an empty form that is
 * not submitting and shows no records badge.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

data class FeedbackUiState(
    val type: Int = 0,
    val content: String = "",
    val contact: String = "",
    val isSubmitting: Boolean = false,
    val showRecordsBadge: Boolean = false,
) : UiState
