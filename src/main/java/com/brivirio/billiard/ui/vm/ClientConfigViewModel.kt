/*
 * Gates app startup on remotely loaded client configuration. Events enter through onEvent. A first
 * load moves state from Idle to Loading, and a retry marks an Error as retrying. The launched job
 * then fetches configs under a timeout and ends in Error or in a decision among forced update,
 * onboarding and an optional weak-update dialog. Once Ready, finishing onboarding and dismissing
 * or confirming the weak update only change flags on that Ready state. Opening the app market and
 * toasts are sent as one-shot effects.
 */
package com.brivirio.billiard.ui.vm

import android.content.Context
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.R
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.ClientConfigSnapshot
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.OnboardingStore
import com.brivirio.billiard.core.data.repository.WeakUpdatePromptStore
import com.brivirio.billiard.core.data.repository.forceUpdatePromptFor
import com.brivirio.billiard.core.data.repository.nowVersionFor
import com.brivirio.billiard.core.data.repository.weakUpdateFor
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class ClientConfigViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: ConfigRepository,
    private val onboardingStore: OnboardingStore,
    private val weakUpdatePromptStore: WeakUpdatePromptStore,
) : MviViewModel<ClientConfigUiState, ClientConfigUiEvent, ClientConfigUiEffect>(ClientConfigUiState.Idle) {

    /**
     * Holds the running config load so that requests made while it is active are dropped.
     */
    private var loadJob: Job? = null

    /** The installed version, as the About page reads it. */
    private val currentVersion: String by lazy {
        // A null versionName becomes an empty string, and that string is what gets compared
        // against version control.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }

    override fun onEvent(event: ClientConfigUiEvent) {
        when (event) {
            ClientConfigUiEvent.LoadRequested -> load(retry = false)
            ClientConfigUiEvent.RetryClicked -> load(retry = true)
            ClientConfigUiEvent.OnboardingCompleted -> completeOnboarding()
            ClientConfigUiEvent.ForceUpdateClicked -> openAppMarket()
            ClientConfigUiEvent.DismissWeakUpdate -> dismissWeakUpdate()
            ClientConfigUiEvent.ConfirmWeakUpdate -> confirmWeakUpdate()
            ClientConfigUiEvent.AppMarketOpenFailed -> showAppMarketOpenFailed()
        }
    }

    private fun load(retry: Boolean) {
        val currentState = state.value
        // A first load may start only from Idle and a retry only from Error, a running job blocks
        // both, and nothing reloads once Ready.
        if (loadJob?.isActive == true) return
        if (currentState is ClientConfigUiState.Ready) return
        if (retry && currentState !is ClientConfigUiState.Error) return
        if (!retry && currentState !is ClientConfigUiState.Idle) return

        setState {
            // A retry keeps the Error on screen with retrying set instead of switching to Loading;
            // the guards above ensure the state is an Error here.
            if (retry) {
                (this as ClientConfigUiState.Error).copy(retrying = true)
            } else {
                ClientConfigUiState.Loading
            }
        }

        loadJob = viewModelScope.launch {
            // A timed-out load is reported as a network failure.
            val result = withTimeoutOrNull(CLIENT_CONFIG_LOAD_TIMEOUT_MS) {
                repository.loadConfigs()
            } ?: AppResult.Failure(AppError.Network)

            when (result) {
                is AppResult.Success -> prepareReadyState(result.value)
                is AppResult.Failure -> setState { ClientConfigUiState.Error(result.error) }
            }
        }
    }

    /**
     * A forced update ends the decision at once; otherwise nowVersion is looked up only when there
     * is no weak update, so the two are never both set.
     */
    private suspend fun prepareReadyState(snapshot: ClientConfigSnapshot) {
        val updateConfig = snapshot.versionControl.forceUpdatePromptFor(
            currentVersion = currentVersion,
        )
        if (updateConfig != null) {
            setState { ClientConfigUiState.ForceUpdateRequired(updateConfig) }
            return
        }

        val weakUpdate = snapshot.versionControl.weakUpdateFor(
            currentVersion = currentVersion,
        )
        val nowVersion = if (weakUpdate == null) {
            snapshot.versionControl.nowVersionFor(
                currentVersion = currentVersion,
            )
        } else {
            null
        }
        val shouldPromptWeakUpdate = weakUpdate != null && weakUpdatePromptStore.shouldPrompt(weakUpdate.version)
        val showOnboarding = !onboardingStore.isCompleted()
        // The weak-update dialog is held back while onboarding shows, and completeOnboarding
        // checks the prompt store again and may show it then.
        val showWeakUpdateDialog = !showOnboarding && shouldPromptWeakUpdate

        setState {
            ClientConfigUiState.Ready(
                snapshot = snapshot,
                showOnboarding = showOnboarding,
                weakUpdate = weakUpdate,
                nowVersion = nowVersion,
                showWeakUpdateDialog = showWeakUpdateDialog,
            )
        }
    }

    private fun completeOnboarding() {
        val readyState = state.value as? ClientConfigUiState.Ready ?: return
        if (!readyState.showOnboarding) return
        // Completion is stored before the dialog decision, so a later load starts with
        // showOnboarding false.
        onboardingStore.markCompleted()
        val shouldPromptWeakUpdate = readyState.weakUpdate?.let { weakUpdate ->
            weakUpdatePromptStore.shouldPrompt(weakUpdate.version)
        } ?: false
        setState {
            readyState.copy(
                showOnboarding = false,
                showWeakUpdateDialog = shouldPromptWeakUpdate,
            )
        }
    }

    private fun openAppMarket() {
        // Ignored unless the forced-update screen is the current state.
        if (state.value !is ClientConfigUiState.ForceUpdateRequired) return
        viewModelScope.launch {
            sendEffect(ClientConfigUiEffect.OpenAppMarket)
        }
    }

    private fun dismissWeakUpdate() {
        val readyState = state.value as? ClientConfigUiState.Ready ?: return
        val weakUpdate = readyState.weakUpdate ?: return
        if (!readyState.showWeakUpdateDialog) return
        // Records the skip for this version in the prompt store before hiding the dialog.
        weakUpdatePromptStore.markSkipped(weakUpdate.version)
        setState { readyState.copy(showWeakUpdateDialog = false) }
    }

    private fun confirmWeakUpdate() {
        val readyState = state.value as? ClientConfigUiState.Ready ?: return
        if (readyState.weakUpdate == null || !readyState.showWeakUpdateDialog) return
        // Confirming hides the dialog without recording a skip, unlike dismissing.
        setState { readyState.copy(showWeakUpdateDialog = false) }
        viewModelScope.launch {
            sendEffect(ClientConfigUiEffect.OpenAppMarket)
        }
    }

    /**
     * Sent whatever the current state is, when the UI reports that the market could not be opened.
     */
    private fun showAppMarketOpenFailed() {
        viewModelScope.launch {
            sendEffect(
                ClientConfigUiEffect.ShowToast(R.string.force_update_open_market_failed),
            )
        }
    }
}
