package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.toUserFacingErrorMessage
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.MineUiState

/**
 * Must be composable because it reads string resources.
 */
@Composable
private fun errorText(e: AppError): String {
    return when (e) {
        AppError.Auth -> stringResource(R.string.common_auth_error)
        is AppError.Biz -> toUserFacingErrorMessage(e.message).ifBlank { stringResource(R.string.common_unknown_error) }
        AppError.Network -> stringResource(R.string.common_network_error)
        AppError.Server -> stringResource(R.string.common_server_error)
        AppError.Unknown -> stringResource(R.string.common_unknown_error)
    }
}

// Keeps the first three and last four digits; already masked numbers pass through.
fun maskBoundMobileOrNull(mobile: String): String? {
    val t = mobile.trim()
    // Blank or whitespace-only input yields null rather than an empty string.
    if (t.isBlank()) return null
    // Any asterisk counts as already masked, so the trimmed value is returned unchanged rather
    // than masked twice.
    if (t.contains("*")) return t
    // Inputs shorter than seven characters get a fixed mask with no digits kept.
    if (t.length < 7) return "****"
    // Example: "13800000000" becomes "138****0000"; the middle digits are always replaced by
    // exactly four asterisks, whatever the input length.
    return "${t.take(3)}****${t.takeLast(4)}"
}

@Composable
private fun mineEntryInfo(type: MineEntryType): MineEntryInfo? {
    // Entry types not listed here map to null, leaving the caller to decide whether to show them.
    return when (type) {
        MineEntryType.Invite -> MineEntryInfo(stringResource(R.string.mine_entry_invite), R.drawable.ic_mine_invite)
        MineEntryType.Feedback -> MineEntryInfo(stringResource(R.string.mine_entry_feedback), R.drawable.ic_mine_feedback)
        MineEntryType.Help -> MineEntryInfo(stringResource(R.string.mine_entry_help), R.drawable.ic_mine_help)
        MineEntryType.Settings -> MineEntryInfo(stringResource(R.string.mine_entry_settings), R.drawable.ic_mine_settings)
        MineEntryType.Agreement -> MineEntryInfo(stringResource(R.string.mine_entry_agreement), R.drawable.ic_mine_agreement)
        MineEntryType.About -> MineEntryInfo(stringResource(R.string.mine_entry_about), R.drawable.ic_mine_about)
        else -> null
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun MineScreenLoginPreview() {
    BilliardTheme {
        MineScreenContent(
            state = MineUiState(),
            loggedIn = true,
            onLogin = {},
            onProfile = {},
            onLogout = {},
            onEntry = {},
        )
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun MineScreenGuestPreview() {
    BilliardTheme {
        MineScreenContent(
            state = MineUiState(),
            loggedIn = false,
            onLogin = {},
            onProfile = {},
            onLogout = {},
            onEntry = {},
        )
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun MineHeaderLoginPreview() {
    BilliardTheme {
        MineHeader(
            true,
            false,
            UserProfile(
                avatarUrl = "",
                nickname = "球友000000",
                mobile = "13800000000",
                balance = "150元",
            ),
            {},
            {},
        )
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun QuickActionItemPreview() {
    MineScreenContent(
        state = MineUiState(),
        loggedIn = true,
        onLogin = {},
        onProfile = {},
        onLogout = {},
        onEntry = {},
    )
}
