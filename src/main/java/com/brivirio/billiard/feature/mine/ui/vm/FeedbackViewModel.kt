/*
 * Holds the feedback form state and turns form events into state copies, a submit call or one-off
 * effects. Submission snapshots the form, trims content and contact, and sends them with an empty
 * image list. The result maps to a toast plus a success effect, or to an error toast chosen by
 * error kind. The records badge is set first from the cached profile and then, for a signed-in
 * user, from a fresh profile load.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.FeedbackRepository
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.launch

/**
 * Feedback form: type, content and contact are submitted together; the records badge follows the
 * profile's unread feedback count.
 */
class FeedbackViewModel(
    private val feedbackRepository: FeedbackRepository,
    private val mineRepository: MineRepository,
    private val dataRepository: DataRepository,
) : MviViewModel<FeedbackUiState, FeedbackUiEvent, FeedbackUiEffect>(FeedbackUiState()) {

    override fun onEvent(event: FeedbackUiEvent) {
        when (event) {
            FeedbackUiEvent.OnResume -> refreshRecordsBadge()
            is FeedbackUiEvent.OnTypeChanged -> setState { copy(type = event.type) }
            is FeedbackUiEvent.OnContentChanged -> setState { copy(content = event.content) }
            is FeedbackUiEvent.OnContactChanged -> setState { copy(contact = event.contact) }
            FeedbackUiEvent.OnSubmit -> submit()
            FeedbackUiEvent.OnNavigateToRecords -> viewModelScope.launch { sendEffect(FeedbackUiEffect.NavigateToRecords) }
        }
    }

    /**
     * Example: a cached unreadFeedbackCount of 3 shows the badge at once, and if the fresh load
     * then returns 0 it is hidden. No cached profile counts as 0. A failed load leaves the cached
     * answer in place, and signed-out users only get the cached value.
     */
    private fun refreshRecordsBadge() {
        setState { copy(showRecordsBadge = (dataRepository.getCachedUserProfile()?.unreadFeedbackCount ?: 0) > 0) }
        if (!mineRepository.isAuthenticated()) return
        viewModelScope.launch {
            val profile = (dataRepository.loadUserProfile() as? AppResult.Success)?.value ?: return@launch
            setState { copy(showRecordsBadge = profile.unreadFeedbackCount > 0) }
        }
    }

    private fun submit() {
        val current = state.value
        // Blocks a second submit while one is in flight and rejects blank content such as "   "
        // before any state change. current is read before isSubmitting is set, so the values sent
        // are those at tap time.
        if (current.isSubmitting || current.content.isBlank()) return
        setState { copy(isSubmitting = true) }
        viewModelScope.launch {
            val result = feedbackRepository.submitFeedback(
                type = current.type,
                content = current.content.trim(),
                images = emptyList(),
                contact = current.contact.trim(),
            )
            // Cleared before the effects on both success and failure, so the form is usable again
            // whatever the outcome.
            setState { copy(isSubmitting = false) }
            // Biz errors show their own message text, and Network and Auth map to fixed strings.
            // Any other failure falls back to the server error string.
            when (result) {
                is AppResult.Success -> {
                    // The toast is sent before SubmitSuccess, so a collector receives them in that
                    // order.
                    sendEffect(FeedbackUiEffect.ShowToast(R.string.mine_feedback_reply_tips))
                    sendEffect(FeedbackUiEffect.SubmitSuccess)
                }
                is AppResult.Failure -> sendEffect(
                    when (val error = result.error) {
                        is AppError.Biz -> FeedbackUiEffect.ShowToastMessage(error.message)
                        AppError.Network -> FeedbackUiEffect.ShowToast(R.string.common_network_error)
                        AppError.Auth -> FeedbackUiEffect.ShowToast(R.string.common_auth_error)
                        else -> FeedbackUiEffect.ShowToast(R.string.common_server_error)
                    },
                )
            }
        }
    }

    companion object {
        fun factory(
            feedbackRepository: FeedbackRepository,
            mineRepository: MineRepository,
            dataRepository: DataRepository,
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer { FeedbackViewModel(feedbackRepository, mineRepository, dataRepository) }
        }
    }
}
