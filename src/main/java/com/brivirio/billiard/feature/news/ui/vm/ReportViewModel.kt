/*
 * Drives the report screen. onEnter sets the target, and onSubmit sends one ReportRequest through
 * the repository and turns the result into effects. State is exposed as a StateFlow, while toasts
 * and the success signal go out once through a SharedFlow. onEnter must run first, because
 * onSubmit does nothing while the target id is blank.
 */
package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.BizErrorCode
import com.brivirio.billiard.core.data.repository.ReportReason
import com.brivirio.billiard.core.data.repository.ReportRepository
import com.brivirio.billiard.core.data.repository.ReportRequest
import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.feature.news.R

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 举报内容页：提交举报，成功后发 [ReportUiEffect.ReportSuccess]。
 */
class ReportViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ReportUiState())
    val state: StateFlow<ReportUiState> = _state.asStateFlow()

    /**
     * With no replay, effects emitted while nobody collects are dropped; the 4-slot buffer lets
     * emit return without waiting on a slow collector.
     */
    private val _effects = MutableSharedFlow<ReportUiEffect>(extraBufferCapacity = 4)
    val effects: SharedFlow<ReportUiEffect> = _effects.asSharedFlow()

    fun onEnter(newsId: String, targetType: ReportTargetType) {
        // Replaces the whole state instead of copying it, so nothing from an earlier target
        // carries over.
        _state.value = ReportUiState(newsId = newsId, targetType = targetType, isSubmitting = false)
    }

    fun onSubmit(reason: ReportReason, content: String) {
        val s = _state.value
        // A pending request makes this a no-op, so a double tap sends one report.
        if (s.newsId.isBlank() || s.isSubmitting) return

        // The flag is set before launching, so an onSubmit call right after this one already sees
        // it.
        _state.value = s.copy(isSubmitting = true)
        viewModelScope.launch {
            // Built from the snapshot s, so the request uses the id and type as they were at the
            // tap.
            val res = reportRepository.submitReport(
                ReportRequest(
                    targetId = s.newsId,
                    targetType = s.targetType,
                    reason = reason,
                    content = content,
                ),
            )
            // Copies the current value rather than s, so only the flag changes; it is cleared on
            // both outcomes.
            _state.value = _state.value.copy(isSubmitting = false)
            when (res) {
                is AppResult.Success -> {
                    _effects.emit(ReportUiEffect.ShowToastRes(R.string.news_report_success))
                    // The toast is emitted before ReportSuccess, so a collector gets the message
                    // first.
                    _effects.emit(ReportUiEffect.ReportSuccess)
                }
                is AppResult.Failure -> {
                    val e = res.error
                    // Only Biz errors carry a message for the user; others use the generic failure
                    // string. An empty 其他 note comes back as a key, shown as its own text.
                    val fromServer = e.userFacingBizMessageOrNull()
                    _effects.emit(
                        when (fromServer) {
                            null -> ReportUiEffect.ShowToastRes(R.string.news_report_failed)
                            BizErrorCode.REPORT_CONTENT_REQUIRED -> ReportUiEffect.ShowToastRes(R.string.news_report_content_required)
                            else -> ReportUiEffect.ShowToast(fromServer)
                        },
                    )
                }
            }
        }
    }

    private fun AppError.userFacingBizMessageOrNull(): String? = when (this) {
        is AppError.Biz -> message
        else -> null
    }

    companion object {
        /**
         * Lets ViewModelProvider create the model with the repository passed to its constructor.
         */
        fun factory(reportRepository: ReportRepository): ViewModelProvider.Factory =
            viewModelFactory { initializer { ReportViewModel(reportRepository) } }
    }
}
