package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Intent
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.navigation.MineNavigationPolicy
import com.brivirio.billiard.feature.mine.ui.activity.MineSubActivity
import com.brivirio.billiard.feature.mine.ui.vm.MineUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.MineUiState
import com.brivirio.billiard.feature.mine.ui.vm.MineViewModel

@Composable
fun mineScreen(
    repository: MineRepository,
    dataRepository: DataRepository,
    onOpenAuth: (() -> Unit)? = null,
    onRequireLogin: (action: () -> Unit) -> Boolean = { action ->
        action()
        true
    },
    showAboutUpdateBadge: Boolean = false,
    onAboutEntryClick: () -> Unit = {},
    viewModel: MineViewModel = viewModel(factory = MineViewModel.factory(repository, dataRepository)),
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // ON_RESUME fires on first display and again on every return, such as after closing a
    // sub-activity or the edit screen, so the view model is told the screen is visible each time.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.onEvent(MineUiEvent.OnVisible)
    }

    // Keyed on Unit, the effect collection starts once and is not restarted by recomposition.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            handleMineEffect(
                effect = effect,
                openAuth = { onOpenAuth?.invoke() },
                openEdit = {
                    context.startActivity(Intent(context, ProfileEditActivity::class.java))
                },
                openAgreementPolicy = { url, title ->
                    context.startActivity(
                        PolicyWeb.createAgreementPolicyIntent(
                            context = context,
                            url = url,
                            title = title,
                        ),
                    )
                },
            )
        }
    }

    // Badge flag is taken at composition time and handed to the opened sub-page.
    val showCommentsBadge = state.showCommentsBadge

    MineScreenContent(
        state = state,
        showAboutUpdateBadge = showAboutUpdateBadge,
        onLoginClick = { viewModel.onEvent(MineUiEvent.OnLoginClick) },
        onEditClick = { viewModel.onEvent(MineUiEvent.OnEditProfile) },
        onRefresh = { viewModel.onEvent(MineUiEvent.OnRefresh) },
        onNavigate = { type ->
            if (type == MineEntryType.Agreement) {
                // Agreement opens no sub-activity; the view model answers with an effect carrying
                // the URL and title for the policy page.
                viewModel.onEvent(MineUiEvent.OnAgreementPolicyClick)
            } else {
                if (type == MineEntryType.About) {
                    // This runs before the login check, so it fires even if the login gate never
                    // runs the navigation.
                    onAboutEntryClick()
                }
                // Navigation is wrapped in a lambda so the login gate can run it now, later or
                // never. The badge is passed only for the Comments entry.
                val start = {
                    context.startActivity(
                        MineSubActivity.createIntent(
                            context = context,
                            type = type,
                            showCommentsBadge = type == MineEntryType.Comments && showCommentsBadge,
                        ),
                    )
                }
                if (MineNavigationPolicy.requiresLogin(type)) {
                    // The Boolean returned here is not used. The default gate runs the action at
                    // once.
                    onRequireLogin(start)
                } else {
                    start()
                }
            }
        },
    )
}

@Composable
private fun MineScreenContent(
    state: MineUiState,
    showAboutUpdateBadge: Boolean,
    onLoginClick: () -> Unit,
    onEditClick: () -> Unit,
    onRefresh: () -> Unit,
    onNavigate: (MineEntryType) -> Unit,
) {
    // Zero content insets stop Scaffold from adding system-bar padding to innerPadding.
    Scaffold(
        containerColor = BilliardTheme.colors.minePageBackground,
        contentWindowInsets = WindowInsets(0),
    ) { innerPadding ->
        mineScreenContentBody(
            state = state,
            showAboutUpdateBadge = showAboutUpdateBadge,
            onLoginClick = onLoginClick,
            onEditClick = onEditClick,
            onRefresh = onRefresh,
            onNavigate = onNavigate,
            innerPadding = innerPadding,
        )
    }
}
