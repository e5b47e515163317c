/*
 * Renders the settings page as a view over SettingsViewModel. State is collected from
 * viewModel.state, and row taps and dialog actions become SettingsUiEvent values passed to
 * viewModel.onEvent, so the screen changes no data itself; the top bar's back arrow is the one
 * action that calls onBack directly. On first composition the screen asks the ViewModel to load
 * settings and starts one collector that hands each effect, with the context and the logout
 * callback, to handleSettingsEffect. The font-size sheet and the two confirm dialogs appear only
 * while their flags in the state are true, so opening and closing them is a round trip through the
 * ViewModel. A preview composable repeats the card layout with fixed values and no ViewModel.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.domain.model.AppFontSize
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.SettingsUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.SettingsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.SettingsViewModel

// ========================================================
// 页面主入口（Container）
// ========================================================

/**
 * 设置页入口。
 *
 * 职责：
 * 1. 通过 ViewModel 收集页面状态
 * 2. 收集 [SettingsUiEffect] 并在 Screen 内消费（Toast / 登出完成）
 * 3. 渲染 Scaffold + TopBar + LazyColumn（卡片分组 + 条目 + 登出卡片）以及 3 个弹窗（字号、清除缓存二次确认、登出二次确认）
 *
 * 所有用户操作统一转为 [SettingsUiEvent] 交给 ViewModel 处理。
 *
 * @param onBack 返回上一页
 * @param onLogoutComplete 登出成功后回调，默认同 [onBack]
 * @param viewModel 页面 ViewModel，默认使用 [SettingsViewModel.factory]
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onLogoutComplete: () -> Unit = onBack,
    viewModel: SettingsViewModel = viewModel(factory = SettingsViewModel.factory(RepositoryProvider.mineRepository)),
) {
    // collectAsState with no initial value reads a StateFlow, so the first frame already has the
    // current state. Any later emission recomposes the rows and the dialog branches below.
    val state by viewModel.state.collectAsState()
    // The context is read here during composition because a composition local cannot be read
    // inside the effect coroutine further down. It is then passed on to handleSettingsEffect.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Keyed to Unit, this runs once each time the screen enters composition. If the screen leaves
    // composition and comes back, LoadSettings is sent again.
    LaunchedEffect(Unit) {
        viewModel.onEvent(SettingsUiEvent.LoadSettings)
    }

    // Effect 收集：Toast / 登出完成
    LaunchedEffect(Unit) {
        // Effects are collected only while this screen is in composition, keyed to Unit, so one
        // collector lives for the screen's lifetime. NavigateBack ends the flow through
        // onLogoutComplete, which defaults to onBack.
        viewModel.effects.collect { effect ->
            handleSettingsEffect(context, effect, onLogoutComplete)
        }
    }

    // WindowInsets(0) keeps Scaffold from adding system insets to innerPadding. The LazyColumn
    // then applies only the navigation-bar inset itself through navigationBarsPadding.
    Scaffold(
        topBar = {
            BilliardTopBar(
                title = stringResource(R.string.mine_settings_title),
                onBack = onBack,
                dividerColor = BilliardTheme.colors.divider,
            )
        },
        containerColor = BilliardTheme.colors.commentMenuBackground,
        contentWindowInsets = WindowInsets(0),
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .navigationBarsPadding()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        ) {
            // All six rows sit inside a single lazy item, so they are laid out and scrolled as one
            // block, with the spacer above them.
            item {
                SettingsPageSpacer()
                // Each row only sends an event. The clear-cache row also shows state.cacheSize,
                // and its loading flag is the OR of two flags: with isCacheSizeLoading = false and
                // isClearingCache = true, the row still shows loading.
                SettingsCardGroup {
                    // 账户管理
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_account),
                        onClick = { viewModel.onEvent(SettingsUiEvent.OpenAccountManagement) },
                        testTag = "settings_row_account",
                    )
                    // 推送设置
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_push),
                        onClick = { viewModel.onEvent(SettingsUiEvent.OpenPushSettings) },
                        testTag = "settings_row_push",
                    )
                    // 比赛设置
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_match),
                        onClick = { viewModel.onEvent(SettingsUiEvent.OpenMatchSettings) },
                        testTag = "settings_row_match",
                    )
                    // 阅读字体大小（打开下方字号弹窗）
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_reading_font_size),
                        onClick = { viewModel.onEvent(SettingsUiEvent.OpenFontSizeDialog) },
                        testTag = "settings_row_font_size",
                    )
                    // 清除缓存（副标题 = 缓存大小，计算或清除中显示加载态）
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_clear_cache),
                        value = state.cacheSize,
                        loading = state.isCacheSizeLoading || state.isClearingCache,
                        onClick = { viewModel.onEvent(SettingsUiEvent.OpenClearCacheDialog) },
                        testTag = "settings_row_clear_cache",
                    )
                    // 给我们好评
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_rate),
                        onClick = { viewModel.onEvent(SettingsUiEvent.RateUs) },
                        testTag = "settings_row_rate",
                    )
                }
            }

            // 登出
            if (state.isAuthenticated) {
                // This item is added only while state.isAuthenticated is true, so a signed-out
                // user sees just the card group.
                item {
                    SettingsPageSpacer()
                    // enabled is the inverse of loading here. The card is therefore never enabled
                    // and loading at the same time, and both values follow state.logoutLoading.
                    SettingsCenteredActionCard(
                        text = stringResource(R.string.mine_settings_logout),
                        textColor = BilliardPalette.colorF42A42,
                        enabled = !state.logoutLoading,
                        loading = state.logoutLoading,
                        onClick = { viewModel.onEvent(SettingsUiEvent.OpenLogoutDialog) },
                        testTag = "settings_row_logout",
                    )
                }
            }
        }
    }

    // ========== Dialogs ==========
    if (state.showFontSizeDialog) {
        // The sheet is composed outside the Scaffold but in the same function, and it exists only
        // while showFontSizeDialog is true. Picking an option sends ChangeFontSize, and the sheet
        // closes only when the ViewModel clears that flag, for example after CloseFontSizeDialog.
        FontSizeBottomSheet(
            selected = state.currentFontSize,
            onSelect = { viewModel.onEvent(SettingsUiEvent.ChangeFontSize(it)) },
            onDismiss = { viewModel.onEvent(SettingsUiEvent.CloseFontSizeDialog) },
        )
    }

    if (state.showClearCacheDialog) {
        // Both buttons go to the ViewModel. The dialog stays composed until showClearCacheDialog
        // turns false in the state.
        ClearCacheConfirmDialog(
            onConfirm = { viewModel.onEvent(SettingsUiEvent.ConfirmClearCache) },
            onDismiss = { viewModel.onEvent(SettingsUiEvent.CloseClearCacheDialog) },
        )
    }

    if (state.showLogoutConfirmDialog) {
        // isLoading mirrors state.logoutLoading, so the dialog can show progress on its confirm
        // button while a logout runs.
        LogoutConfirmDialog(
            isLoading = state.logoutLoading,
            onConfirm = { viewModel.onEvent(SettingsUiEvent.ConfirmLogout) },
            onDismiss = { viewModel.onEvent(SettingsUiEvent.CloseLogoutDialog) },
        )
    }
}

// ========================================================
// 阅读字号 BottomSheet（三选一单选）
// ========================================================

/**
 * 阅读字号底部弹窗：圆角顶部、顶部「阅读字体大小」标题与关闭图标、
 * 三个单选项（小/中/大）、底部「取消」按钮。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FontSizeBottomSheet(
    selected: com.brivirio.billiard.core.domain.model.AppFontSize,
    onSelect: (com.brivirio.billiard.core.domain.model.AppFontSize) -> Unit,
    onDismiss: () -> Unit,
) {
    // dragHandle = null removes the default handle, and the scrim is the middleText colour at 30%
    // alpha. A swipe-down or a tap on the scrim calls onDismissRequest, which reaches the same
    // onDismiss as the close icon and the cancel button.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(
            topStart = BilliardTheme.dimens.radiusLarge,
            topEnd = BilliardTheme.dimens.radiusLarge,
        ),
        containerColor = BilliardTheme.colors.surface,
        scrimColor = BilliardTheme.colors.middleText.copy(alpha = 0.3f),
        dragHandle = null,
    ) {
        // The height is fixed at 324.dp. The header takes 43 dp and the three options take 3 × 60
        // = 180 dp, so 223 dp are used before the 44 dp cancel button. That leaves 57 dp empty
        // below the button.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(324.dp)
                .testTag("settings_font_size_sheet"),
        ) {
            // The header is a 43 dp Box, so the title and the close icon overlap in one layer. The
            // title is centred and the icon is pinned top-end, and both are pushed down by
            // spacingLarge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(43.dp),
            ) {
                Text(
                    text = stringResource(R.string.mine_settings_reading_font_size),
                    color = BilliardTheme.colors.secondaryText,
                    style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Medium),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = BilliardTheme.dimens.spacingLarge),
                )
                // Padding comes before size and clickable, so only the 28 dp square inside the
                // padding reacts to taps. The icon within that square is smaller, at iconTiny18.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(
                            top = BilliardTheme.dimens.spacingLarge,
                            end = BilliardTheme.dimens.spacingLarge,
                        )
                        .size(28.dp)
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center,
                ) {
                    // The contentDescription reuses the common cancel string, so accessibility
                    // services announce the close icon with the same word as the bottom button.
                    Image(
                        painter = painterResource(id = com.brivirio.billiard.core.ui.R.drawable.ic_aaaa),
                        contentDescription = stringResource(R.string.common_cancel),
                        modifier = Modifier.size(BilliardTheme.dimens.iconTiny18),
                    )
                }
            }

            // An option is marked selected by comparing its AppFontSize with the current one. Each
            // label is drawn in the style it stands for: body1 for small, subtitle1 for medium and
            // h2 for large.
            FontSizeOption(
                label = stringResource(R.string.mine_settings_reading_font_small),
                previewStyle = BilliardTheme.typography.body1,
                selected = selected == com.brivirio.billiard.core.domain.model.AppFontSize.SMALL,
                onClick = { onSelect(com.brivirio.billiard.core.domain.model.AppFontSize.SMALL) },
            )
            FontSizeOption(
                label = stringResource(R.string.mine_settings_reading_font_medium),
                previewStyle = BilliardTheme.typography.subtitle1,
                selected = selected == com.brivirio.billiard.core.domain.model.AppFontSize.MEDIUM,
                onClick = { onSelect(com.brivirio.billiard.core.domain.model.AppFontSize.MEDIUM) },
            )
            // The last option passes showDivider = false, so no line is drawn between it and the
            // cancel button.
            FontSizeOption(
                label = stringResource(R.string.mine_settings_reading_font_large),
                previewStyle = BilliardTheme.typography.h2,
                selected = selected == com.brivirio.billiard.core.domain.model.AppFontSize.LARGE,
                showDivider = false,
                onClick = { onSelect(com.brivirio.billiard.core.domain.model.AppFontSize.LARGE) },
            )

            // Horizontal padding is applied first, so the background, the border and the click
            // area all stop spacingExtraLarge short of each edge. The border is drawn over the
            // same rounded shape as the background.
            Box(
                modifier = Modifier
                    .padding(horizontal = BilliardTheme.dimens.spacingExtraLarge)
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(
                        BilliardTheme.colors.auxiliaryColorGreen,
                        RoundedCornerShape(BilliardTheme.dimens.radiusLarge),
                    )
                    .border(
                        1.dp,
                        BilliardTheme.colors.innerBorderColor,
                        RoundedCornerShape(BilliardTheme.dimens.radiusLarge),
                    )
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                // The label uses the surface colour, which is the sheet's background colour, set
                // on top of the green button fill.
                Text(
                    text = stringResource(R.string.common_cancel),
                    color = BilliardTheme.colors.surface,
                    style = BilliardTheme.typography.subtitle500,
                )
            }
        }
    }
}

/**
 * One 60 dp row of the sheet, with the whole row clickable and the label centred. The label is
 * green when selected and middleText otherwise, with Medium weight added to the preview style. The
 * divider is aligned to the bottom of the row and inset by spacingSmall on each side.
 */
@Composable
private fun FontSizeOption(
    label: String,
    previewStyle: TextStyle,
    selected: Boolean,
    showDivider: Boolean = true,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (selected) {
                BilliardTheme.colors.auxiliaryColorGreen
            } else {
                BilliardTheme.colors.middleText
            },
            style = previewStyle.copy(fontWeight = FontWeight.Medium),
        )
        // The divider is drawn inside the row's Box, so it adds no height. All three rows stay
        // exactly 60 dp whether or not a divider is shown.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = BilliardTheme.dimens.spacingSmall),
                color = BilliardTheme.colors.divider,
            )
        }
    }
}

// ========================================================
// 清除缓存二次确认 Dialog
// ========================================================

/**
 * 清除缓存二次确认弹窗（复用 [BilliardConfirmDialog]）。
 */
@Composable
private fun ClearCacheConfirmDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Fills the shared confirm dialog with clear-cache strings and a test tag for UI tests.
    // Whether the dialog is shown at all is decided by the caller's state flag, not here.
    BilliardConfirmDialog(
        title = stringResource(R.string.mine_settings_clear_cache_confirm),
        message = "",
        confirmText = stringResource(R.string.common_confirm),
        dismissText = stringResource(R.string.common_cancel),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        modifier = Modifier.testTag("settings_clear_cache_dialog"),
    )
}

// ========================================================
// 登出二次确认 Dialog
// ========================================================

/**
 * 退出登录二次确认弹窗（复用 [BilliardConfirmDialog]）。
 */
@Composable
private fun LogoutConfirmDialog(
    isLoading: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Unlike the clear-cache dialog, this one passes confirmLoading together with a loading text,
    // so the confirm button can reflect a logout in progress. It also sets dismissible = true.
    BilliardConfirmDialog(
        title = stringResource(R.string.mine_settings_logout_confirm_title),
        message = stringResource(R.string.mine_settings_logout_confirm_message),
        confirmText = stringResource(R.string.mine_settings_logout),
        dismissText = stringResource(R.string.common_cancel),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        confirmLoading = isLoading,
        loadingText = stringResource(R.string.mine_settings_logout_loading),
        dismissible = true,
    )
}



// ========================================================
// Preview
// ========================================================

/**
 * 设置页内容预览（纯 UI 渲染，不涉及 Repository / Store）。
 * [isAuthenticated] 控制是否展示「退出登录」。
 */
@Composable
private fun SettingsContentPreview(
    isAuthenticated: Boolean,
    cacheSize: String = "12.3MB",
    cacheLoading: Boolean = false,
) {
    // Repeats the screen's Scaffold and card list, using empty click handlers and values taken
    // from parameters, so it renders without a ViewModel or repository. Edits to the real layout
    // above do not reach this copy and have to be made here as well.
    Scaffold(
        topBar = {
            BilliardTopBar(
                title = stringResource(R.string.mine_settings_title),
                onBack = {},
                dividerColor = BilliardTheme.colors.divider,
            )
        },
        containerColor = BilliardTheme.colors.commentMenuBackground,
        contentWindowInsets = WindowInsets(0),
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .navigationBarsPadding()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        ) {
            // Same six rows in the same order as the screen. Here the clear-cache row's value and
            // loading flag come straight from the cacheSize and cacheLoading parameters.
            item {
                SettingsPageSpacer()
                SettingsCardGroup {
                    // 账户管理
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_account),
                        onClick = {},
                        testTag = "settings_row_account",
                    )
                    // 推送设置
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_push),
                        onClick = {},
                        testTag = "settings_row_push",
                    )
                    // 比赛设置
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_match),
                        onClick = {},
                        testTag = "settings_row_match",
                    )
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_reading_font_size),
                        onClick = {},
                        testTag = "settings_row_font_size",
                    )
                    // 清除缓存（副标题 = 缓存大小）
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_clear_cache),
                        value = cacheSize,
                        loading = cacheLoading,
                        onClick = {},
                        testTag = "settings_row_clear_cache",
                    )
                    // 给我们好评
                    SettingsCardRow(
                        label = stringResource(R.string.mine_settings_rate),
                        onClick = {},
                        testTag = "settings_row_rate",
                    )
                }
            }

            // 登出
            if (isAuthenticated) {
                // The logout card is shown enabled and not loading. On the real screen, both of
                // these values follow state.logoutLoading instead.
                item {
                    SettingsPageSpacer()
                    SettingsCenteredActionCard(
                        text = stringResource(R.string.mine_settings_logout),
                        textColor = BilliardPalette.colorF42A42,
                        enabled = true,
                        loading = false,
                        onClick = {},
                        testTag = "settings_row_logout",
                    )
                }
            }
        }
    }
}

/**
 * Only the signed-in case is previewed. Calling SettingsContentPreview with isAuthenticated =
 * false would render the list without the logout card.
 */
@Preview(name = "Settings · 已登录（含退出登录）", heightDp = 560)
@Composable
private fun PreviewSettingsScreenAuthenticated() {
    // Wrapping the preview in BilliardTheme means the BilliardTheme colors, dimens and typography
    // read throughout the layout come from the app theme.
    BilliardTheme {
        SettingsContentPreview(isAuthenticated = true, cacheSize = "12.3MB")
    }
}
