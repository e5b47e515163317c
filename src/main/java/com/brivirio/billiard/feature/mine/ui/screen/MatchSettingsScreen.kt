/*
 * Shows a settings page with a single switch that controls whether the scores of ended matches are
 * hidden. The public screen collects the view model's state and sends a Load event when it first
 * enters composition. It then passes the one boolean and the callbacks to a stateless content
 * composable. Toggling the switch sends SetHideEndedMatchScore with the requested value back to
 * the view model. The switch always draws the value it is given, so its position changes only
 * after the view model's state changes. The preview renders the content directly with fixed values
 * and no view model.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.MatchSettingsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.MatchSettingsViewModel

/**
 * 比赛设置页，当前只承载“不展示已结束比赛比分”一项。
 *
 * 页面直接复用我的页的设置卡片。
 */
@Composable
fun MatchSettingsScreen(
    onBack: () -> Unit,
    viewModel: MatchSettingsViewModel = viewModel(factory = MatchSettingsViewModel.factory(RepositoryProvider.mineRepository))
) {
    // collectAsState with no initial value requires a StateFlow, so the first frame uses the
    // flow's current value. Each new emission recomposes the screen.
    val state by viewModel.state.collectAsState()
    // The Unit key never changes, so Load is sent once each time this screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.onEvent(MatchSettingsUiEvent.Load)
    }
    // The content receives plain values and lambdas rather than the view model, which lets the
    // preview render it with fixed values.
    MatchSettingsContent(
        hideEndedMatchScore = state.hideEndedMatchScore,
        onBack = onBack,
        onHideEndedMatchScoreChange = { viewModel.onEvent(MatchSettingsUiEvent.SetHideEndedMatchScore(it)) }
    )
}

/**
 * This layout holds no state of its own, and every user action goes out through the callbacks.
 */
@Composable
private fun MatchSettingsContent(
    hideEndedMatchScore: Boolean,
    onBack: () -> Unit,
    onHideEndedMatchScoreChange: (Boolean) -> Unit
) {
    // Window insets are zeroed here, so innerPadding covers only the top bar, and the column adds
    // navigation-bar padding itself.
    Scaffold(
        topBar = {
            BilliardTopBar(
                title = stringResource(R.string.mine_settings_match),
                onBack = onBack,
                dividerColor = BilliardTheme.colors.divider
            )
        },
        containerColor = BilliardTheme.colors.commentMenuBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .navigationBarsPadding()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            verticalArrangement = Arrangement.Top
        ) {
            // The page spacer and card group are the same wrappers the mine page uses, so this row
            // matches that page's look.
            SettingsPageSpacer()
            SettingsCardGroup {
                // The test tags on this row and on the switch are the handles UI tests use to find
                // these nodes.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = BilliardTheme.dimens.spacingLarge,
                            vertical = BilliardTheme.dimens.spacingLarge
                        )
                        .testTag("match_settings_hide_score_row"),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the two texts all the width left after the spacer and the
                    // fixed 51dp switch, so long text wraps instead of pushing the switch out of
                    // the row.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        Text(
                            text = stringResource(R.string.mine_settings_match_hide_score),
                            color = BilliardPalette.black,
                            style = BilliardTheme.typography.body2
                        )
                        Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
                        Text(
                            text = stringResource(R.string.mine_settings_match_hide_score_desc),
                            color = BilliardPalette.gray999,
                            style = BilliardTheme.typography.caption
                        )
                    }
                    Spacer(Modifier.width(BilliardTheme.dimens.spacingMedium))
                    // onCheckedChange receives the negation of checked, and nothing here flips the
                    // value locally.
                    MatchSettingsSwitch(
                        checked = hideEndedMatchScore,
                        onCheckedChange = onHideEndedMatchScoreChange,
                        testTag = "match_settings_hide_score_switch"
                    )
                }
            }
        }
    }
}

/**
 * 轻量自绘开关，点击无波纹反馈。
 */
@Composable
private fun MatchSettingsSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    testTag: String? = null
) {
    // The interaction source is remembered so the same instance is kept across recompositions of
    // the switch.
    val interactionSource = remember { MutableInteractionSource() }
    val checkedTrackColor = BilliardPalette.color12B978
    // When unchecked, the track uses the theme's inactive color at 16% alpha. When checked, it
    // uses the fixed palette green.
    val trackColor = if (checked) checkedTrackColor else BilliardTheme.colors.settingsSwitchInactive.copy(alpha = 0.16f)

    // The track is a fixed 51×31dp box. The tag is added only when testTag is non-null. Clipping
    // comes before background, so the fill is drawn with rounded corners. Role.Switch exposes the
    // toggle to accessibility services as a switch.
    Box(
        modifier = Modifier
            .size(width = 51.dp, height = 31.dp)
            .then(if (testTag != null) Modifier.testTag(testTag) else Modifier)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge))
            .background(trackColor)
            .toggleable(
                value = checked,
                interactionSource = interactionSource,
                indication = null,
                role = Role.Switch,
                onValueChange = onCheckedChange
            )
    ) {
        // The thumb is 27dp, which leaves 2dp above and below inside the 31dp track. It jumps
        // between start and end alignment with no animation. Its horizontal padding is applied
        // before size, so it sits spacingTiny in from the track edge.
        Box(
            modifier = Modifier
                .align(if (checked) Alignment.CenterEnd else Alignment.CenterStart)
                .padding(horizontal = BilliardTheme.dimens.spacingTiny)
                .size(27.dp)
                .background(Color.White, RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .border(
                    width = 0.5.dp,
                    color = Color.Black.copy(alpha = 0.04f),
                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                )
        )
    }
}

/**
 * The preview shows the system UI so the top bar and the navigation-bar padding can be checked in
 * context.
 */
@Preview(showBackground = true, showSystemUi = true, name = "比赛设置页")
@Composable
private fun PreviewMatchSettingsScreen() {
    // BilliardTheme is needed because the content reads its colors, dimens and typography from the
    // theme.
    BilliardTheme {
        MatchSettingsContent(
            hideEndedMatchScore = false,
            onBack = {},
            onHideEndedMatchScoreChange = {}
        )
    }
}
