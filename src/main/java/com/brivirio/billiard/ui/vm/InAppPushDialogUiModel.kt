/*
 * Carries one in-app push dialog's id, title, body text and source payload.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.im.push.ImPushPayload

data class InAppPushDialogUiModel(
    val messageId: String,
    val title: String,
    val content: String,
    val payload: ImPushPayload,
)
