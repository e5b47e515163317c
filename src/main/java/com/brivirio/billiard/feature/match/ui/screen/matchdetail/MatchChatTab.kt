/*
 * Shows a match's chat as a scrolling message list, plus a bottom composer for typing and sending,
 * and a one-line status banner. MatchChatPanel puts an optional paging status row above the
 * messages and loads earlier pages as the list scrolls. It jumps to the newest message the first
 * time messages arrive, and later follows new messages only under the rule in
 * shouldScrollChatToLatest. On each composition it reports through a callback whether the visible
 * messages reach the area just above the composer, measured with chatContentReachesComposer. The
 * composer and the banner only pass text, focus, send and retry events back to the caller.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.data.repository.MatchChatSendStatus
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.transparentTopShadow
import com.brivirio.billiard.core.ui.ime.billiardImeOrNavPadding
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadPreviousEffect
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R

/**
 * Renders the chat history and keeps its scroll position in step with incoming and earlier
 * messages. Pagination, retry and send state all come in as parameters. The only state held here
 * is the list position and whether the first jump to the newest message has happened.
 */
@Composable
internal fun MatchChatPanel(
    modifier: Modifier = Modifier,
    messages: List<MatchChatMessage>,
    onRetry: (String) -> Unit,
    canRetrySend: Boolean = true,
    historyReady: Boolean = true,
    isLoadingPrevious: Boolean,
    loadPreviousError: AppError?,
    onLoadPrevious: () -> Unit,
    onRetryLoadPrevious: () -> Unit,
    onMessagesReachComposer: (Boolean) -> Unit = {},
) {
    val listState = rememberLazyListState()
    // The scroll state reports zero consumed for every delta, so drags on the empty placeholder
    // move nothing.
    val scrollState = rememberScrollableState { 0f }
    val density = LocalDensity.current
    // The proximity is turned into whole pixels once per composition, because the layout offsets
    // compared against it are integers.
    val proximityPx = with(density) {
        MatchChatLayout.composerShadowProximity.roundToPx()
    }
    // Saved across recreation, so a rebuilt screen with the same messages does not force another
    // instant jump to the bottom.
    var initialScrollCompleted by rememberSaveable { mutableStateOf(false) }
    // The paging footer sits before the messages and shifts their list indices by one.
    val hasFooter = isLoadingPrevious || loadPreviousError != null
    // Counts as near the bottom when the last visible index is within two of the newest message's
    // index. With 10 messages and the footer shown, the newest message sits at index 10, so any
    // last visible index of 8 or more counts. With nothing laid out yet, it defaults to true.
    val isNearBottom = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.let { lastVisibleItem ->
        lastVisibleItem.index >= messages.lastIndex + (if (hasFooter) 1 else 0) - 2
    } ?: true
    // Read from the current layout info, so the result lags one frame behind the list and is
    // recomputed on every recomposition.
    val messagesReachComposer = messages.isNotEmpty() && listState.layoutInfo.run {
        chatContentReachesComposer(
            viewportEndOffset = viewportEndOffset,
            itemBottoms = visibleItemsInfo.map { itemInfo -> itemInfo.offset + itemInfo.size },
            proximityPx = proximityPx,
        )
    }

    // Runs after every successful composition, so the caller always gets the latest value, even if
    // it has not changed.
    SideEffect {
        onMessagesReachComposer(messagesReachComposer)
    }
    // Reports false when the panel leaves composition or the callback is replaced. This keeps the
    // caller from holding a stale true.
    DisposableEffect(onMessagesReachComposer) {
        onDispose {
            onMessagesReachComposer(false)
        }
    }

    // Receives the same list state the LazyColumn below uses, so it watches the exact scroll
    // position the user sees.
    PagedLazyListLoadPreviousEffect(
        listState = listState,
        onLoadPrevious = onLoadPrevious,
    )

    // When the list empties, the flag is cleared so the next batch of messages gets an instant
    // jump instead of an animation.
    LaunchedEffect(messages.isEmpty()) {
        if (messages.isEmpty()) {
            initialScrollCompleted = false
        }
    }
    // Keyed on the newest message id, so prepending an earlier page, which leaves the last id
    // unchanged, never triggers a scroll. Only a new latest message does.
    LaunchedEffect(messages.lastOrNull()?.id) {
        if (messages.isEmpty()) return@LaunchedEffect
        // The flag is copied before any suspending scroll, so the choice between instant and
        // animated uses the value from before this run.
        val hasCompletedInitialScroll = initialScrollCompleted
        if (
            shouldScrollChatToLatest(
                initialScrollCompleted = hasCompletedInitialScroll,
                nearBottom = isNearBottom,
                latestMessageIsMine = messages.last().isMine,
            )
        ) {
            // The footer row shifts every message index down by one. With 5 messages and the
            // footer showing, the newest message is at index 5.
            val latestIndex = messages.lastIndex + if (hasFooter) 1 else 0
            // The first positioning is instant, so a freshly opened chat does not visibly scroll
            // through its history. Later arrivals animate.
            if (hasCompletedInitialScroll) {
                listState.animateScrollToItem(latestIndex)
            } else {
                listState.scrollToItem(latestIndex)
            }
            initialScrollCompleted = true
        }
    }

    Surface(
        modifier = modifier,
        color = BilliardTheme.colors.surface,
    ) {
        if (messages.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .scrollable(
                        state = scrollState,
                        orientation = Orientation.Vertical,
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // An empty list means loading until history is ready. After that, it means there
                // are no messages.
                if (!historyReady) {
                    BilliardLoadingContent(
                        modifier = Modifier.fillMaxSize(),
                        backgroundColor = BilliardTheme.colors.surface,
                    )
                } else {
                    BilliardEmptyContent(
                        message = stringResource(R.string.match_detail_chat_empty),
                        backgroundColor = BilliardTheme.colors.surface,
                    )
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                if (hasFooter) {
                    item(
                        key = "chat_history_paging_status",
                        contentType = "chat_history_paging_status",
                    ) {
                        // This branch only runs with messages present, so the footer always treats
                        // initial data as loaded. The end is never marked, because it only shows
                        // loading or a retry for the earlier page.
                        PaginatedLazyColumnFooter(
                            isLoadingMore = isLoadingPrevious,
                            loadMoreError = loadPreviousError,
                            isEndReached = false,
                            hasItems = messages.isNotEmpty(),
                            onRetry = onRetryLoadPrevious,
                        )
                    }
                }
                // Rows are keyed by message id, so a row keeps its state when earlier pages are
                // inserted above it.
                items(
                    count = messages.size,
                    key = { index -> messages[index].id },
                    contentType = { "chat_message" },
                ) { index ->
                    val message = messages[index]
                    ChatMessageRow(
                        message = message,
                        canRetrySend = canRetrySend,
                        onRetry = { onRetry(message.id) },
                    )
                }
            }
        }
    }
}

/**
 * True when the lowest visible item bottom, extended by the proximity, reaches the viewport end.
 * With an end of 1000, bottoms of 300 and 950, and a proximity of 60, 950 + 60 = 1010 ≥ 1000 gives
 * true. An end of 0 or no items gives false.
 */
internal fun chatContentReachesComposer(
    viewportEndOffset: Int,
    itemBottoms: List<Int>,
    proximityPx: Int,
): Boolean = viewportEndOffset > 0 &&
    itemBottoms.isNotEmpty() &&
    itemBottoms.max() + proximityPx >= viewportEndOffset

/**
 * One bubble with the sender's name, the message text and an optional send-state label.
 */
@Composable
private fun ChatMessageRow(
    message: MatchChatMessage,
    canRetrySend: Boolean,
    onRetry: () -> Unit,
) {
    Row(
        modifier = Modifier
            .padding(
                horizontal = MatchChatLayout.horizontalPadding,
                vertical = BilliardTheme.dimens.spacingSmall,
            )
            .background(
                color = MatchChatLayout.bubbleBackground,
                shape = RoundedCornerShape(MatchChatLayout.bubbleRadius),
            )
            .padding(
                horizontal = MatchChatLayout.bubbleHorizontalPadding,
                vertical = MatchChatLayout.bubbleVerticalPadding,
            ),
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "${message.userName}:",
            color = MatchDetailTokens.brandGreen,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = BilliardTheme.typography.body1.asSingleLine(),
        )
        Text(
            text = message.content,
            color = Color.Black,
            style = BilliardTheme.typography.body1,
        )
        // Sending shows a label, Failed may show a tappable retry, and Sent adds nothing.
        when (message.sendStatus) {
            MatchChatSendStatus.Sending -> Text(
                text = stringResource(R.string.match_detail_chat_sending),
                color = BilliardTheme.colors.secondaryText,
                style = BilliardTheme.typography.labelSmall,
            )
            MatchChatSendStatus.Failed -> {
                // When retry is turned off, a failed message shows no marker at all.
                if (canRetrySend) {
                    Text(
                        text = stringResource(R.string.match_detail_chat_retry_send),
                        modifier = Modifier.clickable(onClick = onRetry),
                        color = BilliardTheme.colors.error,
                        style = BilliardTheme.typography.caption,
                    )
                }
            }
            MatchChatSendStatus.Sent -> Unit
        }
    }
}

/**
 * Black at 20% opacity.
 */
internal val MatchChatInputScrim = Color.Black.copy(alpha = 0.2f)

/**
 * A single input row with a send button. The text value is owned by the caller and every edit goes
 * back through onValueChange. Focus changes are reported as input-mode changes.
 */
@Composable
internal fun MatchBottomComposer(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    onInputModeChange: (Boolean) -> Unit = {},
    enabled: Boolean = true,
    showTopShadow: Boolean = false,
    topRounded: Boolean = false,
    onSend: () -> Unit,
) {
    // The top corners are rounded only when asked. The bottom is always square, and the same shape
    // is used for both the shadow and the surface.
    val bottomShape = if (topRounded) {
        RoundedCornerShape(
            topStart = BilliardTheme.dimens.radiusLarge,
            topEnd = BilliardTheme.dimens.radiusLarge,
            bottomStart = 0.dp,
            bottomEnd = 0.dp,
        )
    } else {
        RoundedCornerShape(0.dp)
    }
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .then(if (showTopShadow) {
                Modifier.dropShadow(
                    shape = bottomShape,
                    shadow = transparentTopShadow(),
                )
            } else {
                Modifier
            }),
        shape = bottomShape,
        color = BilliardTheme.colors.surface,
        shadowElevation = 0.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .billiardImeOrNavPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = MatchChatLayout.composerMinHeight)
                    .padding(
                        horizontal = MatchChatLayout.inputHorizontalPadding,
                        vertical = MatchChatLayout.composerVerticalPadding,
                    ),
                horizontalArrangement = Arrangement.spacedBy(MatchChatLayout.inputGap),
                verticalAlignment = Alignment.Top,
            ) {
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(
                            min = MatchChatLayout.inputMinHeight,
                        ),
                    shape = RoundedCornerShape(MatchChatLayout.inputRadius),
                    color = BilliardTheme.colors.background,
                ) {
                    // The field grows from one to four lines, then scrolls inside itself. When
                    // enabled is false, edits and send are both blocked.
                    BasicTextField(
                        value = value,
                        onValueChange = onValueChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .onFocusChanged { focusState ->
                                onInputModeChange(focusState.isFocused)
                            }
                            .padding(
                                horizontal = MatchChatLayout.inputTextHorizontalPadding,
                                vertical = MatchChatLayout.inputTextVerticalPadding,
                            ),
                        enabled = enabled,
                        textStyle = BilliardTheme.typography.body1.copy(color = BilliardTheme.colors.onSurface),
                        maxLines = 4,
                        minLines = 1,
                        decorationBox = { innerTextField ->
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // The hint also shows when the value is only whitespace. It is
                                // drawn under the inner text field in the same box.
                                if (value.isBlank()) {
                                    Text(
                                        text = stringResource(R.string.match_detail_chat_hint),
                                        color = BilliardTheme.colors.secondaryText,
                                        style = BilliardTheme.typography.body1,
                                    )
                                }
                                innerTextField()
                            }
                        },
                    )
                }
                // Whitespace-only text cannot be sent. The button goes inert and switches to the
                // fixed disabled color.
                val sendEnabled = enabled && value.isNotBlank()
                Surface(
                    modifier = Modifier
                        .padding(top = MatchChatLayout.sendButtonTopPadding)
                        .width(MatchChatLayout.sendButtonWidth)
                        .height(MatchChatLayout.sendButtonHeight)
                        .clickable(enabled = sendEnabled, onClick = onSend),
                    shape = RoundedCornerShape(MatchChatLayout.sendButtonRadius),
                    color = if (sendEnabled) BilliardPalette.color12B978 else Color(0xFFE0E0E0),
                ) {
                    Text(
                        text = stringResource(R.string.match_detail_chat_send),
                        style = BilliardTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * A fixed-height, centered message line. It becomes tappable for retry only when showing an error.
 */
@Composable
internal fun MatchChatStatusBanner(
    modifier: Modifier = Modifier,
    message: String,
    isError: Boolean,
    onRetry: () -> Unit,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(MatchChatLayout.statusHeight)
            .clickable(enabled = isError, onClick = onRetry),
        color = BilliardTheme.colors.background,
    ) {
        Box(
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = message,
                color = if (isError) BilliardTheme.colors.error else BilliardTheme.colors.secondaryText,
                fontWeight = FontWeight.Medium,
                style = BilliardTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Scrolls whenever any of the three holds. After the first jump, with the reader scrolled up into
 * older messages, a new message from someone else does not move the list. The reader's own message
 * always brings it to the bottom.
 */
internal fun shouldScrollChatToLatest(
    initialScrollCompleted: Boolean,
    nearBottom: Boolean,
    latestMessageIsMine: Boolean,
): Boolean = !initialScrollCompleted || nearBottom || latestMessageIsMine
