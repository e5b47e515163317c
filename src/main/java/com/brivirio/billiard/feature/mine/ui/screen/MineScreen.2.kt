package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.ui.vm.MineUiState

/**
 * Lays out the header, the optional error banner, the entry sections and a closing gap as separate
 * lazy items, each followed by its own spacer item.
 */
@Composable
private fun MineScreenContent(
    state: MineUiState,
    onLoginClick: () -> Unit,
    onEditClick: () -> Unit,
    onErrorClick: () -> Unit,
    onEntryClick: (MineEntryType) -> Unit,
    isLogin: Boolean,
) {
    Scaffold { innerPadding ->
        // Only the bottom inset of the scaffold is applied to the list.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.minePageBackground),
            contentPadding = PaddingValues(bottom = innerPadding.calculateBottomPadding()),
        ) {
            item {
                MineHeroArea(
                    state = state,
                    onLoginClick = onLoginClick,
                    onEditClick = onEditClick,
                )
            }
            item { Spacer(Modifier.height(12.dp)) }
            // The banner and its spacer appear only while an error is set, so no extra gap is left
            // when there is none.
            if (state.error != null) {
                item {
                    MineErrorBanner(state.error, onErrorClick)
                }
                item { Spacer(Modifier.height(12.dp)) }
            }
            // With no entries, the quick actions, invite banner and entry list are all skipped,
            // leaving only the header and gaps.
            if (state.entries.isNotEmpty()) {
                item {
                    QuickActionsCard(state.showCommentsBadge, onEntryClick)
                }
                item { Spacer(Modifier.height(12.dp)) }
                item {
                    InviteBanner({ onEntryClick(MineEntryType.Invite) })
                }
                item { Spacer(Modifier.height(12.dp)) }
                // Takes the isLogin parameter, while the header reads state.isLogin.
                item {
                    MineEntryList(
                        state.entries,
                        state.showFeedbackBadge,
                        isLogin,
                        onEntryClick,
                    )
                }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

@Composable
private fun MineHeroArea(
    state: MineUiState,
    onLoginClick: () -> Unit,
    onEditClick: () -> Unit,
) {
    MineHeader(
        state.profileLoading,
        state.isLogin,
        state.userProfile,
        onLoginClick,
        onEditClick,
    )
}
