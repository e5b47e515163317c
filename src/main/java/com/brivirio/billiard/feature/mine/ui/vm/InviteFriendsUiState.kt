/*
 * Holds invite-friends screen state: invite code, an optional invite URL, and a share-in-progress
 * flag.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

data class InviteFriendsUiState(
    val inviteCode: String = "android",
    var inviteUrl: String? = null,
    val shareInProgress: Boolean = false,
) : UiState
