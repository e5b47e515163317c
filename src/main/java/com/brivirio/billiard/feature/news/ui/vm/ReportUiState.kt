/*
 * Report screen state: which target is reported, its type, and whether a submission is still
 * running.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.core.ui.mvi.UiState

data class ReportUiState(
    val newsId: String = "",
    val targetType: ReportTargetType = ReportTargetType.News,
    val isSubmitting: Boolean = false,
) : UiState
