/*
 * Builds the profile tab screen in Compose from a MineViewModel's state. mineScreen collects the
 * state and a stream of one-shot effects, sends OnVisible on every resume, and turns clicks into
 * MineUiEvent values or into launches of MineSubActivity, gated by MineNavigationPolicy and the
 * caller's login check. MineScreenContent and the private composables below it are stateless: they
 * read a MineUiState snapshot and report clicks through lambdas, which lets the previews render
 * them without a view model. The list stacks a header, an optional error banner, and then three
 * cards that appear only when the state holds entries. maskBoundMobileOrNull and mineEntryInfo
 * supply the phone text and the label and icon of each entry row.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.annotation.DrawableRes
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.component.immersiveTopBarInsets
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import coil.compose.AsyncImage
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.unit.Dp
import com.brivirio.billiard.core.data.repository.MineEntry
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.fillMaxHeight
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import androidx.compose.ui.tooling.preview.Preview
import com.brivirio.billiard.core.common.toUserFacingErrorMessage

/**
 * Default onRequireLogin runs the action at once and returns true, so with no gate supplied every
 * entry opens directly; the returned Boolean is never read here. The default viewModel comes from
 * viewModel() with a factory over both repositories, so it is scoped to the current
 * ViewModelStoreOwner and outlives recomposition.
 */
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
    // Delegated through collectAsState, so each new state emission recomposes this function and
    // the content below with a fresh snapshot.
    val state by viewModel.state.collectAsState()
    // Captured once per composition and used for two things: starting sub-activities and building
    // the effect collector.
    val context = LocalContext.current

    // Fires on every ON_RESUME, including the return from a MineSubActivity started below, so the
    // view model is told about each time the screen becomes visible again and not only the first.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.onEvent(MineUiEvent.OnVisible)
    }

    // Keyed on Unit, so the collection starts once when the screen enters composition and is
    // cancelled when it leaves; the collector is given onOpenAuth and the context.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(MineEffectCollector(onOpenAuth, context))
    }

    // Badge flag is taken at composition time and handed to the opened sub-page.
    val showCommentsBadge = state.showCommentsBadge

    // Each click lambda only forwards an event or a navigation request. Only onNavigate holds
    // routing logic, and it captures the showCommentsBadge value read during this composition.
    MineScreenContent(
        state = state,
        showAboutUpdateBadge = showAboutUpdateBadge,
        onLoginClick = { viewModel.onEvent(MineUiEvent.OnLoginClick) },
        onEditClick = { viewModel.onEvent(MineUiEvent.OnEditProfile) },
        onRefresh = { viewModel.onEvent(MineUiEvent.OnRefresh) },
        onNavigate = { type ->
            if (type == MineEntryType.Agreement) {
                // Agreement is the only type handled by the view model instead of opening a
                // sub-activity, and it never goes through the login check below.
                viewModel.onEvent(MineUiEvent.OnAgreementPolicyClick)
            } else {
                // About also runs the caller's callback. It runs before the login check, so it
                // fires even if the gate later holds back the activity.
                if (type == MineEntryType.About) {
                    onAboutEntryClick()
                }
                // Kept as a lambda so the login gate can run it now, later, or not at all. The
                // badge extra is true only for Comments while the badge is showing: Comments with
                // the badge on passes true, while History passes false even when the badge is on.
                val start = {
                    context.startActivity(
                        MineSubActivity.createIntent(
                            context = context,
                            type = type,
                            showCommentsBadge = type == MineEntryType.Comments && showCommentsBadge,
                        ),
                    )
                }
                // When the policy requires login, whether and when start runs is left to the
                // caller's gate; otherwise the sub-activity opens immediately.
                if (MineNavigationPolicy.requiresLogin(type)) {
                    onRequireLogin(start)
                } else {
                    start()
                }
            }
        },
    )
}

/**
 * Stateless wrapper shared by the screen and the previews. With contentWindowInsets set to zero
 * and no bars, the Scaffold adds no system-bar insets to innerPadding; the header applies its own
 * top insets instead.
 */
@Composable
private fun MineScreenContent(
    state: MineUiState,
    showAboutUpdateBadge: Boolean,
    onLoginClick: () -> Unit,
    onEditClick: () -> Unit,
    onRefresh: () -> Unit,
    onNavigate: (MineEntryType) -> Unit,
) {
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

/**
 * Lays out one LazyColumn whose items depend on two state fields: error adds the banner, and a
 * non-empty entries list adds the three cards.
 */
@Composable
private fun mineScreenContentBody(
    state: MineUiState,
    showAboutUpdateBadge: Boolean,
    onLoginClick: () -> Unit,
    onEditClick: () -> Unit,
    onRefresh: () -> Unit,
    onNavigate: (MineEntryType) -> Unit,
    innerPadding: PaddingValues,
) {
    // Bottom padding comes from innerPadding, so anything the Scaffold reports at the bottom keeps
    // the last item clear of it.
    run {
        // Only the bottom inset of the scaffold is applied to the list.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.minePageBackground),
            contentPadding = PaddingValues(bottom = innerPadding.calculateBottomPadding()),
        ) {
            // The header is always the first item, whether the user is a guest, loading, or logged
            // in, and whether or not entries are present.
            item {
                MineHeroArea(
                    state = state,
                    onLoginClick = onLoginClick,
                    onEditClick = onEditClick,
                )
            }
            // This fixed 12dp gap follows the header even when no other item follows.
            item { Spacer(Modifier.height(12.dp)) }
            // The banner and its following spacer are added together, so clearing the error
            // removes both and the gaps stay even.
            if (state.error != null) {
                item {
                    MineErrorBanner(state.error, onRefresh)
                }
                item { Spacer(Modifier.height(12.dp)) }
            }
            // The quick actions card and invite banner do not read entries, yet all three cards
            // hide when the list is empty. That state leaves only the header, an optional error
            // banner, and the spacers.
            if (state.entries.isNotEmpty()) {
                item {
                    // Reads the same state flag that onNavigate passes to the Comments sub-page,
                    // so the dot and the intent extra agree.
                    QuickActionsCard(state.showCommentsBadge, onNavigate)
                }
                item { Spacer(Modifier.height(12.dp)) }
                item {
                    // Routed through onNavigate with Invite, so the invite button obeys the same
                    // login policy as the other entries.
                    InviteBanner({ onNavigate(MineEntryType.Invite) })
                }
                item { Spacer(Modifier.height(12.dp)) }
                item {
                    // The feedback dot comes from the view model state, while the About dot comes
                    // from the caller's showAboutUpdateBadge parameter.
                    MineEntryList(
                        state.entries,
                        state.showFeedbackBadge,
                        showAboutUpdateBadge,
                        onNavigate,
                    )
                }
            }
            // The trailing 24dp spacer adds to the bottom content padding; it does not replace it.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * Unpacks the state into MineHeader's positional parameters.
 */
@Composable
private fun MineHeroArea(
    state: MineUiState,
    onLoginClick: () -> Unit,
    onEditClick: () -> Unit,
) {
    // Arguments are positional. Swapping profileLoading and isLogin would still compile, since
    // both are Boolean, yet it would silently flip the header branches.
    MineHeader(
        state.profileLoading,
        state.isLogin,
        state.userProfile,
        onLoginClick,
        onEditClick,
    )
}

// Header of the mine screen: background image, avatar, and either the guest prompt with a
// login button or the profile nickname, masked phone and edit button.
@Composable
internal fun MineHeader(
    isLoading: Boolean,
    isLogin: Boolean,
    profile: UserProfile?,
    onLoginClick: () -> Unit,
    onEditClick: () -> Unit,
) {
    // Both the flag and a profile are needed. With isLogin true but a null profile and no loading,
    // the header falls back to the guest layout.
    val loggedIn = isLogin && profile != null
    // A missing profile or mobile becomes "", which the mask turns into null, so the phone line is
    // then left out entirely.
    val maskedMobile = maskBoundMobileOrNull(profile?.mobile ?: "")
    // Fixed 187dp height with content pinned to the bottom, so the avatar row sits at the lower
    // edge of the background image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(187.dp),
        contentAlignment = Alignment.BottomStart
    ) {
        // matchParentSize sizes the image to the box without taking part in its measurement; Crop
        // fills the box at any width.
        Image(
            painter = painterResource(R.drawable.ic_mine_header_bg),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )

        // Insets and padding apply only to this row, while the background image, drawn outside it,
        // still covers the full box.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(immersiveTopBarInsets())
                .padding(
                    start = MineLayout.pageHorizontalPadding,
                    end = MineLayout.pageHorizontalPadding,
                    bottom = MineLayout.headerContentBottomPadding,
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Receives loggedIn rather than raw isLogin, so a login flag without a profile still
            // shows the default avatar.
            MineAvatar(loggedIn, isLoading, profile)
            Spacer(Modifier.width(BilliardTheme.dimens.spacingLarge))
            // Guest layout only when not loading and not logged in. Loading true shows
            // placeholders whatever the login flag; loading false with loggedIn true shows the
            // profile.
            if (!isLoading && !loggedIn) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = stringResource(R.string.mine_profile_guest_name),
                            style = BilliardTheme.typography.titleModule.asSingleLine(),
                            color = BilliardTheme.colors.onPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                        // Fixed 32x18dp chip behind the guest tag text; the tag is not ellipsized,
                        // so longer translations are clipped by the chip.
                        Box(
                            modifier = Modifier
                                .width(32.dp)
                                .height(18.dp)
                                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
                                .background(Color.White.copy(alpha = 0.6f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(R.string.mine_profile_guest_tag),
                                modifier = Modifier.padding(bottom = 1.dp),
                                style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
                                color = BilliardTheme.colors.onPrimary,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                    // Login tips may wrap to two lines before they are ellipsized, unlike the
                    // single-line guest name above.
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = stringResource(R.string.mine_login_tips),
                        style = BilliardTheme.typography.caption,
                        color = BilliardTheme.colors.onPrimary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The text column has weight(1f), so it takes whatever width remains after this
                // 32dp gap and the fixed 80dp login button.
                Spacer(Modifier.width(32.dp))
                // The click goes to onLoginClick, which the screen maps to
                // MineUiEvent.OnLoginClick. Only the button is clickable, not the tips text.
                Surface(
                    modifier = Modifier
                        .width(MineLayout.guestLoginButtonWidth)
                        .height(MineLayout.guestLoginButtonHeight)
                        .clickable(onClick = onLoginClick),
                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                    color = Color.White,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            text = stringResource(id = R.string.mine_login_register),
                            color = BilliardPalette.color12B978,
                            style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine()
                        )
                    }
                }
            } else {
                // Covers both the loading state, with any login flag, and the logged-in state.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Precedence: loading text first, then the default nickname when the nickname
                    // is null, empty or blank, then the real nickname. A nickname of "  " shows
                    // the default.
                    val nickname = when {
                        isLoading -> stringResource(R.string.mine_profile_loading)
                        profile?.nickname.isNullOrBlank() -> stringResource(R.string.mine_profile_nickname_default)
                        else -> profile?.nickname.orEmpty()
                    }
                    Text(
                        modifier = Modifier.fillMaxWidth(),
                        text = nickname,
                        style = BilliardTheme.typography.titleModule.asSingleLine(),
                        color = BilliardTheme.colors.onPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Null here hides the phone line. That happens when not loading and the mask
                    // yields null, for example for an empty mobile.
                    val phoneText = when {
                        isLoading -> stringResource(R.string.common_loading)
                        maskedMobile != null -> stringResource(
                            R.string.mine_profile_phone_label,
                            maskedMobile,
                        )

                        else -> null
                    }
                    // The spacer sits inside the condition, so a hidden phone line leaves no gap
                    // under the nickname.
                    if (phoneText != null) {
                        Spacer(Modifier.height(BilliardTheme.dimens.spacingSmall))
                        Text(
                            text = phoneText,
                            style = BilliardTheme.typography.body1.asSingleLine(),
                            color = BilliardTheme.colors.onPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Tied to loggedIn alone, so the edit button also shows while a logged-in profile
                // reloads.
                if (loggedIn) {
                    Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
                    Box(
                        modifier = Modifier
                            .size(MineLayout.editButtonSize)
                            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                            .background(Color(0x26FFFFFF))
                            .clickable(onClick = onEditClick),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Color.Unspecified tint keeps the drawable's own colors instead of the
                        // content color.
                        Icon(
                            painter = painterResource(R.drawable.ic_mine_edit),
                            contentDescription = stringResource(R.string.mine_edit_profile_content_description),
                            modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
                            tint = Color.Unspecified,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Circular avatar of fixed size. It shows either the remote image or the bundled default, both
 * cropped to the circle with a white border.
 */
@Composable
private fun MineAvatar(
    displayAsLogin: Boolean,
    loading: Boolean,
    userProfile: UserProfile?
) {
    Surface(
        modifier = Modifier.size(MineLayout.avatarSize),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
        color = BilliardTheme.colors.commentMenuSelectedBackground,
        border = BorderStroke(1.dp, Color.White),
        shadowElevation = 0.dp,
        tonalElevation = 0.dp
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The remote avatar is shown only for a logged-in, loaded profile with a usable URL.
            if (displayAsLogin && !loading && !userProfile?.avatarUrl.isNullOrBlank()) {
                // Coil's AsyncImage loads the URL. The surrounding check has already rejected null
                // and blank URLs, so the model is never blank here.
                AsyncImage(
                    model = userProfile?.avatarUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .matchParentSize()
                        .border(
                            width = 1.dp,
                            color = Color.White,
                            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                        )
                )
            } else {
                // Fallback for guests, loading, and profiles with no avatar URL.
                Image(
                    painter = painterResource(id = R.drawable.ic_default_avatar2),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .matchParentSize()
                        .border(
                            width = 1.dp,
                            color = Color.White,
                            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                        )
                )
            }
        }
    }
}

/**
 * White rounded card holding the quick actions row, inset 8dp from the screen edges like the other
 * cards.
 */
@Composable
private fun QuickActionsCard(
    showCommentsBadge: Boolean,
    onActionClick: (MineEntryType) -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = MineLayout.entryCardHorizontalPadding),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
        color = Color.White,
        shadowElevation = 0.dp,
        tonalElevation = 0.dp
    ) {
        QuickActions(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = MineLayout.quickActionCardVerticalPadding),
            showCommentsBadge = showCommentsBadge,
            onActionClick = onActionClick
        )
    }
}

@Composable
private fun QuickActions(
    modifier: Modifier = Modifier,
    showCommentsBadge: Boolean,
    onActionClick: (MineEntryType) -> Unit,
) {
    // Always exactly four items in fixed order, spread by SpaceBetween; they do not depend on the
    // entries list.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        QuickActionItem(
            iconRes = R.drawable.ic_mine_history,
            label = stringResource(R.string.mine_entry_history),
            onClick = { onActionClick(MineEntryType.History) },
        )
        QuickActionItem(
            iconRes = R.drawable.ic_mine_following,
            label = stringResource(R.string.mine_entry_following),
            onClick = { onActionClick(MineEntryType.Following) },
        )
        QuickActionItem(
            iconRes = R.drawable.ic_mine_booking,
            label = stringResource(R.string.mine_entry_reminders),
            onClick = { onActionClick(MineEntryType.Booking) },
        )
        // Only the Comments item takes the badge flag; the other three use the default false.
        QuickActionItem(
            iconRes = R.drawable.ic_mine_comment,
            label = stringResource(R.string.mine_entry_comments),
            onClick = { onActionClick(MineEntryType.Comments) },
            showBadge = showCommentsBadge,
        )
    }
}

/**
 * Fixed-width 64dp column, so the four items stay evenly spaced whatever the label length; long
 * labels are cut to one line with an ellipsis.
 */
@Composable
private fun QuickActionItem(
    iconRes: Int,
    label: String,
    onClick: () -> Unit,
    showBadge: Boolean = false,
) {
    Column(
        modifier = Modifier
            .width(MineLayout.quickActionSize)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // TopEnd alignment positions the optional dot, while the icon overrides it with Center.
        Box(
            modifier = Modifier.size(MineLayout.quickActionIconSize),
            contentAlignment = Alignment.TopEnd,
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier
                    .size(MineLayout.quickActionIconSize)
                    .align(Alignment.Center),
                tint = Color.Unspecified,
            )
            if (showBadge) {
                // A 5dp dot pinned at the icon's top-end corner, shifted 1dp right and 1dp down.
                MineNoticeDot(
                    modifier = Modifier
                        .size(5.dp)
                        .offset(x = 1.dp, y = 1.dp),
                )
            }
        }
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        Text(
            text = label,
            color = Color(0xFF0C0C0D),
            style = asSingleLine(BilliardTheme.typography.caption),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/**
 * Row with icon, flexible label, optional trailing text, and an arrow that can carry a notice dot.
 */
@Composable
private fun SettingsRow(
    modifier: Modifier = Modifier,
    iconRes: Int,
    text: String,
    trailing: String? = null,
    showBadge: Boolean = false,
    onClick: () -> Unit,
) {
    // Modifier order matters here. The horizontal padding comes before clickable, so the touch
    // area and ripple exclude the side margins; the vertical padding comes after it, so the 15dp
    // above and below stays tappable.
    Row(
        modifier = modifier
            .padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
            )
            .clickable(onClick = onClick)
            .padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(MineLayout.rowIconSize),
            tint = Color.Unspecified,
        )

        // weight(1f) lets the label take the remaining width, pushing the trailing text and arrow
        // to the end.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = BilliardPalette.textPrimary,
            style = BilliardTheme.typography.subtitle2,
        )

        // A null trailing omits the text, and the arrow moves next to the label's weighted space.
        if (trailing != null) {
            Text(
                text = trailing,
                color = BilliardPalette.gray999,
                style = BilliardTheme.typography.body1,
            )
        }
        // The arrow sits in a box of the row-icon size, which gives the badge a fixed corner to
        // align to.
        Box(
            modifier = Modifier.size(MineLayout.rowIconSize),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_mine_arrow),
                contentDescription = null,
                modifier = Modifier.size(MineLayout.arrowIconSize),
                tint = Color.Unspecified,
            )
            if (showBadge) {
                MineNoticeDot(
                    modifier = Modifier
                        .size(6.dp)
                        .align(Alignment.TopEnd),
                )
            }
        }
    }
}

/**
 * Dimensions shared by the composables in this file. Changing a value here resizes every place
 * that reads it.
 */
private object MineLayout {
    val entryCardHorizontalPadding: Dp = 8.dp
    val pageHorizontalPadding: Dp = 16.dp
    val headerContentBottomPadding: Dp = 24.dp
    val avatarSize: Dp = 64.dp
    val guestLoginButtonWidth: Dp = 80.dp
    val guestLoginButtonHeight: Dp = 32.dp
    val editButtonSize: Dp = 32.dp
    val quickActionCardVerticalPadding: Dp = 16.dp
    val quickActionSize: Dp = 64.dp
    val quickActionIconSize: Dp = 28.dp
    val rowIconSize: Dp = 20.dp
    val arrowIconSize: Dp = 16.dp
    /**
     * Total row height. The inner row gets all of it through weight(1f), minus the divider when
     * one is drawn.
     */
    val entryRowHeight: Dp = 50.dp
    val entryRowHorizontalPadding: Dp = 16.dp
    val entryIconSize: Dp = 20.dp
    val entryArrowWidth: Dp = 6.dp
    val entryArrowHeight: Dp = 10.dp
    val entryDividerStart: Dp = 44.dp
    val inviteBannerHeight: Dp = 64.dp
    val inviteBannerPadding: Dp = 12.dp
    val inviteBannerIconSize: Dp = 40.dp
    val inviteBannerTextSpacing: Dp = 8.dp
    val inviteBannerButtonSpacing: Dp = 8.dp
    val inviteBannerButtonWidth: Dp = 72.dp
    val inviteBannerButtonHeight: Dp = 28.dp
}

/**
 * Label and drawable for one entry row, built by mineEntryInfo from resources.
 */
private data class MineEntryInfo(val label: String, @DrawableRes val iconRes: Int)

/**
 * Draws the lower card of entry rows, or nothing at all when no entry passes the type filter.
 */
@Composable
private fun MineEntryList(
    entries: List<MineEntry>,
    showFeedbackBadge: Boolean,
    showAboutUpdateBadge: Boolean,
    onNavigate: (MineEntryType) -> Unit,
) {
    // Only these entry types are shown in the card list.
    val listTypes = listOf(
        MineEntryType.Feedback,
        MineEntryType.Help,
        MineEntryType.Agreement,
        MineEntryType.About,
        MineEntryType.Settings,
    )
    /**
     * Rows follow the order of entries, not listTypes. Entries [Settings, Invite, Feedback] give
     * rows Settings then Feedback, and Invite is dropped because it has its own banner.
     */
    val listEntries = entries.filter { it.type in listTypes }
    /**
     * Returning early skips the whole card, so an empty filter result leaves no blank white
     * surface.
     */
    if (listEntries.isEmpty()) return

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = MineLayout.entryCardHorizontalPadding),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
        color = BilliardTheme.colors.cardBackground,
    ) {
        Column(modifier = Modifier.padding(vertical = 3.dp)) {
            // A badge appears on Feedback when showFeedbackBadge is set and on About when
            // showAboutUpdateBadge is set; no other row gets one.
            listEntries.forEachIndexed { _, entry ->
                val isAbout = entry.type == MineEntryType.About
                val showBadge = (entry.type == MineEntryType.Feedback && showFeedbackBadge) ||
                    (isAbout && showAboutUpdateBadge)
                // Positional arguments: showBadge, showDivider passed as false, the click that
                // forwards the entry type, and a test tag given only to the About row's dot.
                MineEntryRow(
                    entry,
                    showBadge,
                    false,
                    { onNavigate(entry.type) },
                    if (isAbout) "mine_about_update_dot" else null,
                )
            }
        }
    }
}

/**
 * One fixed-height, fully clickable row with icon, label, optional notice dot, and trailing arrow.
 */
@Composable
private fun MineEntryRow(
    entry: MineEntry,
    showBadge: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit,
    badgeTag: String? = null,
) {
    // Entries without display info are not drawn.
    val meta = mineEntryInfo(entry.type) ?: return
    // mineEntryInfo covers every type MineEntryList allows, so the early return never drops a row
    // reached from that list.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(MineLayout.entryRowHeight)
            .clickable(onClick = onClick),
    ) {
        // weight(1f) inside the fixed-height column gives the row all the height the optional
        // divider does not use.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = MineLayout.entryRowHorizontalPadding, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(meta.iconRes),
                contentDescription = meta.label,
                modifier = Modifier.size(MineLayout.entryIconSize),
            )
            Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
            // The inner row takes the width between icon and arrow. The label has no weight, so it
            // keeps its natural width.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = meta.label,
                    color = Color.Black,
                    style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Normal).asSingleLine(),
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
                if (showBadge) {
                    // The weighted spacer pushes the dot to the arrow side; without a badge
                    // nothing fills the space and the label stays at the start.
                    Spacer(Modifier.weight(1f))
                    // The test tag is added only when badgeTag is non-null, so a UI test can find
                    // the About dot.
                    MineNoticeDot(
                        modifier = if (badgeTag != null) Modifier.size(8.dp).testTag(badgeTag) else Modifier.size(8.dp),
                    )
                    Spacer(Modifier.width(5.dp))
                }
            }
            Icon(
                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_mine_item_arrow),
                contentDescription = null,
                modifier = Modifier.size(MineLayout.entryArrowWidth, MineLayout.entryArrowHeight),
                tint = Color.Unspecified,
            )
        }
        // Inset to start at entryDividerStart and end at the row's horizontal padding, so it runs
        // under the label but not under the icon.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(
                    start = MineLayout.entryDividerStart,
                    end = MineLayout.entryRowHorizontalPadding,
                ),
                color = BilliardTheme.colors.divider,
            )
        }
    }
}

/**
 * An empty circular Surface in the notice color. Callers set its size and position, at 5, 6 or
 * 8dp.
 */
@Composable
private fun MineNoticeDot(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        color = BilliardTheme.colors.mineNotice,
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
    ) {}
}

@Composable
private fun InviteBanner(
    onInviteClick: () -> Unit,
) {
    // The horizontal padding comes after the height, so the card keeps its 64dp height and sits
    // 8dp in from each side.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(MineLayout.inviteBannerHeight)
            .padding(horizontal = MineLayout.entryCardHorizontalPadding),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
        color = Color.White,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(horizontal = MineLayout.inviteBannerPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_mine_invite_people),
                contentDescription = null,
                modifier = Modifier.size(MineLayout.inviteBannerIconSize),
            )
            Spacer(modifier = Modifier.width(MineLayout.inviteBannerTextSpacing))
            // The text column takes the remaining width between the icon and the fixed-size
            // button, and both lines ellipsize to one line.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.mine_invite_banner_title),
                    style = BilliardTheme.typography.subtitle500.asSingleLine()
                        .copy(fontWeight = FontWeight.Normal),
                    color = Color(0xFF0C0C0D),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = stringResource(R.string.mine_invite_banner_subtitle),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    color = BilliardPalette.gray999,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(modifier = Modifier.width(MineLayout.inviteBannerButtonSpacing))
            // Only this 72x28dp button is clickable; taps elsewhere on the banner do nothing.
            Surface(
                modifier = Modifier
                    .width(MineLayout.inviteBannerButtonWidth)
                    .height(MineLayout.inviteBannerButtonHeight)
                    .clickable(onClick = onInviteClick),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                color = BilliardPalette.color12B978,
            ) {
                Text(
                    text = stringResource(R.string.mine_invite_banner_button),
                    style = BilliardTheme.typography.body2.asSingleLine()
                        .copy(fontWeight = FontWeight.Medium),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * The whole row is one tap target that calls onRefresh, which the screen maps to
 * MineUiEvent.OnRefresh.
 */
@Composable
private fun MineErrorBanner(
    error: AppError,
    onRefresh: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.error.copy(alpha = 0.08f))
            .clickable(onClick = onRefresh)
            .padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingSmall,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the message wrap across lines while the retry label keeps its width at
        // the end.
        Text(
            text = errorText(error),
            modifier = Modifier.weight(1f),
            color = BilliardTheme.colors.error,
            style = BilliardTheme.typography.body2,
        )
        Text(
            text = stringResource(R.string.common_retry),
            color = BilliardTheme.colors.primary,
            style = BilliardTheme.typography.body2,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Maps each AppError case to a string resource. A when expression without else only compiles when
 * it covers every case, so adding a new AppError case makes this stop compiling until it is
 * mapped.
 */
@Composable
private fun errorText(e: AppError): String {
    return when (e) {
        AppError.Auth -> stringResource(R.string.common_auth_error)
        is AppError.Biz -> e.message.toUserFacingErrorMessage().ifBlank { stringResource(R.string.common_unknown_error) }
        AppError.Network -> stringResource(R.string.common_network_error)
        AppError.Server -> stringResource(R.string.common_server_error)
        AppError.Unknown -> stringResource(R.string.common_unknown_error)
    }
}

// Keeps the first three and last four digits; already masked numbers pass through.
fun maskBoundMobileOrNull(mobile: String): String? {
    // Trims first and checks no digits. "  13812345678 " gives "138****5678", "12345" gives
    // "****", "1234567" gives "123****4567", and "" or spaces give null.
    val t = mobile.trim()
    if (t.isBlank()) return null
    // Any asterisk counts as already masked, so "138****5678" is returned trimmed but otherwise
    // unchanged.
    if (t.contains("*")) return t
    if (t.length < 7) return "****"
    return "${t.take(3)}****${t.takeLast(4)}"
}

/**
 * Any type outside these six returns null, which tells MineEntryRow to draw nothing. Invite has
 * info here even though the list filter removes it.
 */
@Composable
private fun mineEntryInfo(type: MineEntryType): MineEntryInfo? {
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

/**
 * Renders the stateless content with no view model, and with every state field except isLogin left
 * at its MineUiState default.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun MineScreenLoginPreview() {
    BilliardTheme {
        MineScreenContent(
            state = MineUiState(isLogin = true),
            showAboutUpdateBadge = false,
            onLoginClick = {},
            onEditClick = {},
            onRefresh = {},
            onNavigate = {},
        )
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun MineScreenGuestPreview() {
    BilliardTheme {
        MineScreenContent(
            state = MineUiState(isLogin = false),
            showAboutUpdateBadge = false,
            onLoginClick = {},
            onEditClick = {},
            onRefresh = {},
            onNavigate = {},
        )
    }
}

/**
 * Arguments are positional: isLoading true and isLogin false, so this renders the loading branch
 * with the loading placeholders and default avatar, not the masked mobile.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun MineHeaderLoginPreview() {
    BilliardTheme {
        MineHeader(
            true,
            false,
            UserProfile(
                userId = "1",
                avatarUrl = "",
                nickname = "球友000000",
                mobile = "13800000000",
            ),
            {},
            {},
        )
    }
}

/**
 * Renders the full content with the login state to show the quick actions card in context.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun QuickActionItemPreview() {
    MineScreenContent(
        state = MineUiState(isLogin = true),
        showAboutUpdateBadge = false,
        onLoginClick = {},
        onEditClick = {},
        onRefresh = {},
        onNavigate = {},
    )
}
