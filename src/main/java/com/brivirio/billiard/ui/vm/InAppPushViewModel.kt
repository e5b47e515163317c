/*
 * Keeps at most one in-app push dialog message in UI state, driven by business events from the
 * message center and by UI events. A received message is shown only when the presentation policy
 * accepts the current foreground and in-app-enabled flags. Dismiss, view and revoke all clear the
 * message, but only when their id matches the one on screen; view also resolves the payload's
 * route and emits an open-page effect. Going to the background or turning the in-app setting off
 * clears the dialog.
 */
package com.brivirio.billiard.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.im.push.ImPushBusinessEvent
import com.brivirio.billiard.core.im.push.ImPushMessageCenter
import com.brivirio.billiard.core.im.push.ImPushReceivedMessage
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.push.ForegroundPushPresentationPolicy
import com.brivirio.billiard.push.PushPayloadRouteResolver
import com.brivirio.billiard.push.PushRouteResolution
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@Singleton
class InAppPushViewModel @Inject constructor(
    messageCenter: ImPushMessageCenter,
) : MviViewModel<InAppPushUiState, InAppPushUiEvent, InAppPushUiEffect>(
    initialState = InAppPushUiState(),
) {
    /**
     * Guards observePushSettings so the settings flow is collected at most once.
     */
    private var settingsJob: Job? = null
    /**
     * Both flags start false and feed the presentation policy. The foreground flag changes only
     * through onEvent, and the enabled flag only through the settings collector.
     */
    private var isForeground = false
    private var inAppPushEnabled = false

    init {
        viewModelScope.launch {
            messageCenter.events.collect { event ->
                handleBusinessEvent(event)
            }
        }
    }

    /**
     * Unlike the injected constructor, this one also starts the settings observation. Without it,
     * inAppPushEnabled stays false until observePushSettings is called.
     */
    constructor(
        messageCenter: ImPushMessageCenter,
        mineRepository: MineRepository,
    ) : this(messageCenter) {
        observePushSettings(mineRepository)
    }

    internal fun observePushSettings(mineRepository: MineRepository) {
        if (settingsJob != null) return
        settingsJob = viewModelScope.launch {
            mineRepository.pushSettings
                .map { it.inAppPushEnabled }
                .distinctUntilChanged()
                .collect { enabled ->
                    inAppPushEnabled = enabled
                    // Clears a dialog that is already on screen once the setting is switched off.
                    if (!enabled) {
                        clearMessages()
                    }
                }
        }
    }

    override fun onEvent(event: InAppPushUiEvent) {
        when (event) {
            InAppPushUiEvent.AppForegrounded -> {
                isForeground = true
            }

            InAppPushUiEvent.AppBackgrounded -> {
                isForeground = false
                clearMessages()
            }

            is InAppPushUiEvent.DismissClicked -> consumeCurrent(event.messageId)
            is InAppPushUiEvent.ViewClicked -> viewCurrent(event.messageId)
        }
    }

    private fun handleBusinessEvent(event: ImPushBusinessEvent) {
        when (event) {
            is ImPushBusinessEvent.Received -> presentLatest(event.message)
            is ImPushBusinessEvent.Revoked -> revoke(event.messageId)
        }
    }

    private fun presentLatest(message: ImPushReceivedMessage) {
        // A skipped message is dropped, not queued, so it will not appear later when the flags
        // change.
        if (!ForegroundPushPresentationPolicy.shouldShowDialog(isForeground, inAppPushEnabled)) {
            AppLogger.w(
                TAG,
                "Skipped in-app push dialog, isForeground=$isForeground, inAppPushEnabled=$inAppPushEnabled",
            )
            return
        }
        val incoming = message.toUiModel()
        // Only non-blank ids are de-duplicated. If "a" is already shown, a second "a" is ignored,
        // while "b" or a blank id replaces it.
        if (incoming.messageId.isNotBlank()) {
            val existing = state.value.currentMessage
            if (existing?.messageId == incoming.messageId) {
                return
            }
        }
        setState {
            copy(currentMessage = incoming)
        }
        AppLogger.i(TAG, "Presented latest in-app push dialog, messageId=${incoming.messageId}")
    }

    private fun revoke(messageId: String) {
        val existing = state.value.currentMessage
        // A revoke for any id other than the shown one is ignored.
        if (existing?.messageId == messageId) {
            consumeCurrent(messageId)
        }
    }

    private fun viewCurrent(messageId: String) {
        // The dialog is cleared before routing. If the payload does not resolve to a Destination,
        // the dialog simply closes with no navigation.
        val current = consumeCurrent(messageId) ?: return
        val destination = PushPayloadRouteResolver.resolve(current.payload) as? PushRouteResolution.Destination
            ?: return
        viewModelScope.launch {
            sendEffect(InAppPushUiEffect.OpenPage(destination.page))
        }
    }

    /**
     * Returns the removed message so callers can use its payload. When nothing is shown or the id
     * differs, it returns null and leaves the state unchanged.
     */
    private fun consumeCurrent(messageId: String): InAppPushDialogUiModel? {
        val current = state.value.currentMessage ?: return null
        if (current.messageId != messageId) return null
        setState {
            copy(currentMessage = null)
        }
        return current
    }

    private fun clearMessages() {
        setState {
            copy(currentMessage = null)
        }
    }

    private fun ImPushReceivedMessage.toUiModel(): InAppPushDialogUiModel {
        // Uses the payload title when it is non-blank, and otherwise the trimmed SDK title. For
        // example, a payload title of "  " yields sdkTitle.trim(); a non-blank payload title is
        // kept untrimmed.
        val normalizedTitle = payload.title?.ifBlank { sdkTitle.trim() } ?: sdkTitle.trim()
        return InAppPushDialogUiModel(
            messageId = messageId,
            title = normalizedTitle,
            content = payload.content,
            payload = payload,
        )
    }

    private companion object {
        const val TAG = "InAppPushViewModel"
    }
}
