/*
 * Renders the invite-friends page and connects it to InviteFriendsViewModel and WechatAuthManager.
 * InviteFriendsScreen collects the view model's state and runs its one-shot effects against the
 * Android context: a clipboard copy, a toast, or a WeChat web-page share. It sends WeChat share
 * results and button clicks back through onEvent. While a share is pending, a lifecycle resume
 * calls completeShare, and the two WeChat buttons are dimmed and disabled. InviteFriendsContent
 * and its private helpers hold no state and only lay out a scrolling column: header, three feature
 * cards, a titled divider and a row of share actions.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.core.ui.component.BilliardBackIcon
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsUiState
import com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsViewModel
import com.brivirio.billiard.core.ui.R as CoreUiR

/**
 * Stateful entry point. It owns the lifecycle observer, the status-bar effect and two collectors,
 * and hands InviteFriendsContent only plain state and callbacks, so the content can be previewed
 * without a view model.
 */
@Composable
fun InviteFriendsScreen(
    onBack: () -> Unit,
    viewModel: InviteFriendsViewModel,
) {
    val context = LocalContext.current
    // state is a delegated local, so each read of state below calls getValue and sees the latest
    // value, not a copy taken when a lambda was created.
    val state by viewModel.state.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on lifecycleOwner: if the owner changes, the old observer is removed in onDispose and
    // a new one is attached. Without that, completeShare could fire twice or keep firing after the
    // screen leaves.
    DisposableEffect(lifecycleOwner) {
        // Coming back to the screen after a share finishes the pending share.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && state.shareInProgress) {
                viewModel.completeShare()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer here is what stops the lambda, which holds viewModel, from
        // outliving the composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    InviteStatusBarEffect()

    // Runs for as long as this composable is in the composition and restarts only if a different
    // viewModel instance is passed. collect suspends here, so the WeChat result collector needs
    // its own coroutine below.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is InviteFriendsUiEffect.CopyText -> {
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip label is metadata only. Pasting uses effect.text; the view model
                    // follows with its own toast.
                    cm.setPrimaryClip(ClipData.newPlainText("invite_link", effect.text))
                }
                is InviteFriendsUiEffect.ShowToast -> {
                    Toast.makeText(context, effect.messageResId, Toast.LENGTH_SHORT).show()
                }
                is InviteFriendsUiEffect.ShareWebPage -> {
                    // Title and description arrive as resource ids and are resolved here, because
                    // only the UI side has a Context to call getString on.
                    val sent = WechatAuthManager.shareWebPage(
                        context = context,
                        title = context.getString(effect.titleResId),
                        description = context.getString(effect.descriptionResId),
                        url = effect.inviteUrl,
                        scene = effect.scene,
                    )
                    // Not sent: WeChat is missing, or it refused the request.
                    if (!sent) {
                        // Choosing between the two failures: if shareWebPage returns false and
                        // isWechatInstalled returns true, the view model gets WechatLaunchFailed.
                        // If both return false, it gets WechatNotInstalled.
                        viewModel.onEvent(
                            if (WechatAuthManager.isWechatInstalled(context)) InviteFriendsUiEvent.WechatLaunchFailed
                            else InviteFriendsUiEvent.WechatNotInstalled,
                        )
                    }
                }
            }
        }
    }

    // A separate coroutine from the effects collector, because each collect call suspends until
    // its flow ends. Every event from WechatAuthManager.shareEvents is wrapped in
    // WechatShareResult so the view model alone decides what a share outcome means.
    LaunchedEffect(viewModel) {
        WechatAuthManager.shareEvents.collect { event ->
            viewModel.onEvent(InviteFriendsUiEvent.WechatShareResult(event))
        }
    }

    // Only bool state and lambdas cross this boundary. Every click becomes an
    // InviteFriendsUiEvent, and the view model answers through state or effects.
    InviteFriendsContent(
        state = state,
        onBack = onBack,
        onWechatClick = { viewModel.onEvent(InviteFriendsUiEvent.ShareToWechat) },
        onMomentsClick = { viewModel.onEvent(InviteFriendsUiEvent.ShareToMoments) },
        onCopyLinkClick = { viewModel.onEvent(InviteFriendsUiEvent.CopyInviteLink) },
    )
}

// Light status bar icons are turned off over the dark header and restored on dispose.
@Composable
private fun InviteStatusBarEffect() {
    val view = LocalView.current
    val context = LocalContext.current

    // Keyed on view and context, so a new host window repeats the save-and-restore cycle.
    DisposableEffect(view, context) {
        // A safe cast: if LocalContext is not an Activity itself (for example, a wrapper), there
        // is no window to change, and the effect registers an empty onDispose and leaves the
        // status bar alone.
        val activity = context as? Activity
        val window = activity?.window ?: return@DisposableEffect onDispose { }
        val insetsController = WindowInsetsControllerCompat(window, view)
        // The prior flag is saved so that leaving the screen puts back whatever appearance the
        // previous screen had, rather than forcing a fixed value.
        val previous = insetsController.isAppearanceLightStatusBars
        // false requests the appearance meant for dark backgrounds, with light icons, which suits
        // the dark header image.
        insetsController.isAppearanceLightStatusBars = false

        onDispose {
            insetsController.isAppearanceLightStatusBars = previous
        }
    }
}

@Composable
internal fun InviteFriendsContent(
    state: InviteFriendsUiState,
    onBack: () -> Unit,
    onWechatClick: () -> Unit,
    onMomentsClick: () -> Unit,
    onCopyLinkClick: () -> Unit,
) {
    // Only the bottom inner padding is applied. The top is left out, so the header image extends
    // up under the status bar.
    Scaffold(containerColor = BilliardTheme.colors.surface) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = innerPadding.calculateBottomPadding())
                .background(BilliardTheme.colors.surface)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            InviteHeader(onBack = onBack)
            Spacer(modifier = Modifier.height(InviteFriendsLayout.headerCardsGap))
            InviteFeatureCards()
            Spacer(modifier = Modifier.height(InviteFriendsLayout.cardsShareGap))
            ShareSectionTitle()
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge))
            // Only the two WeChat actions depend on shareInProgress. Copying the link stays
            // available during a pending share.
            ShareActionsRow(
                shareEnabled = !state.shareInProgress,
                onWechatClick = onWechatClick,
                onMomentsClick = onMomentsClick,
                onCopyLinkClick = onCopyLinkClick,
            )
            Spacer(modifier = Modifier.height(InviteFriendsLayout.shareBottomPadding))
        }
    }
}

@Composable
private fun InviteHeader(onBack: () -> Unit) {
    // Children of this TopStart box are placed with offsets from its top-left corner. offset moves
    // drawing without changing the box's size, which stays headerHeight.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(InviteFriendsLayout.headerHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        // FillBounds stretches the background to exactly the header size, ignoring its aspect
        // ratio.
        Image(
            painter = painterResource(R.drawable.bg_invite_friends_header),
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
            modifier = Modifier.matchParentSize(),
        )
        // The tappable box is headerBackHotspotSize and centers a smaller icon, so the touch
        // target is larger than the visible arrow.
        Box(
            modifier = Modifier
                .offset(x = InviteFriendsLayout.headerBackHotspotX, y = InviteFriendsLayout.headerBackHotspotY)
                .size(InviteFriendsLayout.headerBackHotspotSize)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            BilliardBackIcon(
                modifier = Modifier.size(
                    width = InviteFriendsLayout.headerBackIconWidth,
                    height = InviteFriendsLayout.headerBackIconHeight,
                ),
                tint = Color.White,
            )
        }
        // fillMaxWidth plus TextAlign.Center centers the title across the full header, independent
        // of the back button's position.
        Text(
            text = stringResource(R.string.mine_entry_invite),
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = InviteFriendsLayout.headerTitleY),
            color = BilliardTheme.colors.onPrimary,
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.body1.asSingleLine().copy(fontWeight = FontWeight.Bold),
        )
        // Two separate string resources are joined with two spaces into one single-line slogan.
        Text(
            text = stringResource(R.string.mine_invite_header_line1) + "  " + stringResource(R.string.mine_invite_header_line2),
            modifier = Modifier
                .offset(x = BilliardTheme.dimens.spacingLarge, y = InviteFriendsLayout.headerSloganY),
            color = BilliardTheme.colors.onPrimary,
            style = BilliardTheme.typography.h2.asSingleLine().copy(fontWeight = FontWeight.ExtraBold),
        )
        Text(
            text = stringResource(R.string.mine_invite_subtitle),
            modifier = Modifier
                .offset(x = BilliardTheme.dimens.spacingLarge, y = InviteFriendsLayout.headerSubtitleY),
            color = BilliardTheme.colors.onPrimary.copy(alpha = 0.72f),
            style = BilliardTheme.typography.body2,
        )
    }
}

@Composable
private fun InviteFeatureCards() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        InviteFeatureCard(
            backgroundRes = R.drawable.bg_invite_card_live,
            tag = stringResource(R.string.mine_invite_card_live_tag),
            title = stringResource(R.string.mine_invite_card_live_title),
            description = stringResource(R.string.mine_invite_card_live_desc),
        )
        InviteFeatureCard(
            backgroundRes = R.drawable.bg_invite_card_news,
            tag = stringResource(R.string.mine_invite_card_news_tag),
            title = stringResource(R.string.mine_invite_card_news_title),
            description = stringResource(R.string.mine_invite_card_news_desc),
        )
        InviteFeatureCard(
            backgroundRes = R.drawable.bg_invite_card_data,
            tag = stringResource(R.string.mine_invite_card_data_tag),
            title = stringResource(R.string.mine_invite_card_data_title),
            description = stringResource(R.string.mine_invite_card_data_desc),
        )
    }
}

@Composable
private fun InviteFeatureCard(
    @DrawableRes backgroundRes: Int,
    tag: String,
    title: String,
    description: String,
) {
    // The clip applies rounded corners to every layer inside, including the image and the scrim.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(InviteFriendsLayout.cardHeight)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge)),
        contentAlignment = Alignment.TopCenter,
    ) {
        Image(
            painter = painterResource(backgroundRes),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.matchParentSize(),
        )
        // Drawn after the image and before the text, this 60% black layer darkens any card
        // background so the white text stays readable.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f)),
        )
        // This column wraps its content, and the parent's TopCenter alignment centers the whole
        // stack horizontally.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(InviteFriendsLayout.cardRibbonTop))
            // The box sizes to the ribbon image, and Alignment.Center puts the tag text in the
            // middle of the ribbon.
            Box(
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.bg_invite_tag_ribbon),
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier.size(
                        width = InviteFriendsLayout.cardRibbonWidth,
                        height = InviteFriendsLayout.cardRibbonHeight,
                    ),
                )
                Text(
                    text = tag,
                    color = BilliardTheme.colors.onPrimary,
                    style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Medium),
                )
            }
            Spacer(modifier = Modifier.height(InviteFriendsLayout.cardRibbonTitleGap))
            Text(
                text = title,
                color = BilliardTheme.colors.onPrimary,
                style = BilliardTheme.typography.h2.copy(fontWeight = FontWeight.ExtraBold),
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
            Text(
                text = description,
                color = BilliardTheme.colors.onPrimary,
                style = BilliardTheme.typography.body2.copy(fontWeight = FontWeight.Medium),
            )
        }
    }
}

@Composable
private fun ShareSectionTitle() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(InviteFriendsLayout.shareTitleHeight)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both divider lines use weight(1f), so they split the width left after the padded label
        // equally. For example, in a 320 dp row with 80 dp for the label, each line gets 120 dp
        // and the label stays centered.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(InviteFriendsLayout.dividerThickness)
                .background(BilliardTheme.colors.divider),
        )
        Text(
            text = stringResource(R.string.mine_invite_share_to),
            modifier = Modifier
                .padding(horizontal = BilliardTheme.dimens.spacingMedium),
            color = BilliardTheme.colors.onSurface,
            style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Medium),
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .height(InviteFriendsLayout.dividerThickness)
                .background(BilliardTheme.colors.divider),
        )
    }
}

@Composable
private fun ShareActionsRow(
    shareEnabled: Boolean,
    onWechatClick: () -> Unit,
    onMomentsClick: () -> Unit,
    onCopyLinkClick: () -> Unit,
) {
    // spacedBy with CenterHorizontally keeps a fixed shareItemGap between items and centers the
    // group as a whole. It does not spread the items to the edges.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            InviteFriendsLayout.shareItemGap,
            Alignment.CenterHorizontally,
        ),
        verticalAlignment = Alignment.Top,
    ) {
        ShareActionItem(
            iconRes = CoreUiR.drawable.ic_share_wechat,
            label = stringResource(R.string.mine_invite_share_wechat),
            enabled = shareEnabled,
            onClick = onWechatClick,
        )
        ShareActionItem(
            iconRes = CoreUiR.drawable.ic_share_moments,
            label = stringResource(R.string.mine_invite_share_moments),
            enabled = shareEnabled,
            onClick = onMomentsClick,
        )
        ShareActionItem(
            iconRes = CoreUiR.drawable.ic_share_link,
            label = stringResource(R.string.mine_invite_share_link),
            enabled = true,
            onClick = onCopyLinkClick,
        )
    }
}

@Composable
private fun ShareActionItem(
    @DrawableRes iconRes: Int,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The alpha goes on the whole column, so icon and label dim together. A disabled item is drawn
    // at 0.38 and its clickable ignores taps, rather than being removed from the layout.
    Column(
        modifier = Modifier
            .width(InviteFriendsLayout.shareItemWidth)
            .alpha(if (enabled) 1f else 0.38f)
            .clickable(enabled = enabled, onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(InviteFriendsLayout.shareIconSize),
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        Text(
            text = label,
            color = BilliardTheme.colors.monthTextColor,
            style = BilliardTheme.typography.body2,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Preview of the idle state: all three share actions are at full opacity and clickable.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun PreviewInviteFriendsContentDefault() {
    BilliardTheme {
        InviteFriendsContent(
            state = InviteFriendsUiState(),
            onBack = {},
            onWechatClick = {},
            onMomentsClick = {},
            onCopyLinkClick = {},
        )
    }
}

/**
 * Preview with a pending share: the WeChat and Moments items are dimmed to 0.38, and the copy-link
 * item is not.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun PreviewInviteFriendsContentShareInProgress() {
    BilliardTheme {
        InviteFriendsContent(
            state = InviteFriendsUiState(shareInProgress = true),
            onBack = {},
            onWechatClick = {},
            onMomentsClick = {},
            onCopyLinkClick = {},
        )
    }
}
