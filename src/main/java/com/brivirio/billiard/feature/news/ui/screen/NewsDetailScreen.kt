/*
 * Builds the news article page: a top bar with share and report actions, a lazy list of head,
 * content segments, sort header and loaded comments, and a comment bar with an optional share
 * sheet below it. Data comes from NewsDetailViewModel state. Actions go back as view-model calls
 * or caller lambdas, with like, comment, favourite and comment-like wrapped in onRequireLogin. Two
 * LaunchedEffects keyed on the view model collect WeChat share results and view-model effects. A
 * WeChat share records a pending channel and token that both the result collector and
 * shareNewsDetail receive.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.feature.news.api.NewsEntryProvider
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.brivirio.billiard.core.analytics.AnalyticsTracker
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.data.repository.ReportRepository
import com.brivirio.billiard.core.data.repository.ShareRepository
import com.brivirio.billiard.core.data.repository.TrackRepository
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.format.relativeTimeText
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.component.CommentSortHeader
import com.brivirio.billiard.feature.news.ui.component.NewsCommentItem
import com.brivirio.billiard.feature.news.ui.vm.NewsContentSegment
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel
import kotlinx.coroutines.launch

/** 资讯详情页：正文（文字 / 图片 / 视频段）、评论列表与发表、收藏、分享、举报。 */
@Composable
fun newsDetailScreen(
    repository: DataRepository,
    shareRepository: ShareRepository,
    reportRepository: ReportRepository,
    trackRepository: TrackRepository,
    configRepository: ConfigRepository,
    newsId: String,
    onBack: () -> Unit,
    onOpenComments: (String) -> Unit,
    onOpenReplies: (NewsComment) -> Unit,
    onReport: (String) -> Unit,
    onOpenVideoFullscreen: (String, String, Long, NewsDetail?) -> Unit,
    onRequireLogin: (() -> Unit) -> Boolean,
    viewModel: NewsDetailViewModel = viewModel(
        factory = NewsDetailViewModel.factory(repository, shareRepository, reportRepository, trackRepository, configRepository)
    ),
) {
    val context = LocalContext.current
    val state by viewModel.state.collectAsStateWithLifecycle()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Whether the comment input is active. It is handed to the effect collector as a MutableState,
    // so code outside this function can reset it.
    val isCommentMode = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val shareSheetVisible = remember { mutableStateOf(false) }
    // Channel and token of the WeChat share in progress. Both are set just before shareNewsDetail
    // starts, and the same holders go to the share-event collector and to shareNewsDetail.
    val pendingShareChannel = remember { mutableStateOf<String?>(null) }
    val pendingShareToken = remember { mutableStateOf<Long?>(null) }
    val scope = rememberCoroutineScope()
    // Resolved here because stringResource is composable and cannot be called from the click
    // handler or coroutine that later uses it.
    val shareDescription = stringResource(R.string.news_share_description)

    // Reruns onEnter whenever newsId changes while the same view model is kept.
    LaunchedEffect(newsId) { viewModel.onEnter(newsId) }
    LaunchedEffect(viewModel) {
        // Besides the view model and context, the collector gets the pending channel, the token
        // and newsId, which are the inputs it has for relating a result to this page's share.
        WechatAuthManager.shareEvents.collect(
            NewsDetailShareEventCollector(viewModel, context, pendingShareChannel, pendingShareToken, newsId)
        )
    }
    LaunchedEffect(viewModel) {
        viewModel.effects.collect(
            NewsDetailEffectCollector(context, onBack, focusManager, keyboardController, viewModel, isCommentMode)
        )
    }
    val detail = state.detail
    Column(Modifier.fillMaxSize().background(BilliardTheme.colors.surface)) {
        BilliardTopBar(title = stringResource(R.string.news_detail_title), onBack = onBack, actions = {
            if (detail != null) {
                // Toggles the inline share sheet; the toggle is disabled while the view model
                // reports a share in progress.
                Text(
                    stringResource(R.string.news_share_wechat),
                    Modifier.clickable(enabled = !state.shareInProgress) { shareSheetVisible.value = !shareSheetVisible.value }.padding(8.dp),
                    color = BilliardTheme.colors.secondaryText,
                )
                Text(
                    stringResource(R.string.news_report_title),
                    Modifier.clickable { onReport(newsId) }.padding(8.dp),
                    color = BilliardTheme.colors.secondaryText,
                )
            }
        })
        // weight(1f) gives the list all the height left between the top bar and the bottom bar.
        Box(Modifier.weight(1f)) {
            val error = state.error
            // An error replaces the page only when no detail has loaded; once a detail exists, a
            // later error leaves the content shown. With neither detail nor error, the loader is
            // shown.
            when {
                detail == null && error != null -> BilliardErrorContent(error, { viewModel.onRefresh(newsId) })
                detail == null -> BilliardLoadingContent()
                else -> {
                    val listState = rememberLazyListState()
                    // Load-more is enabled only while more comments remain and no load-more error
                    // is set.
                    PagedLazyListLoadMoreEffect(
                        listState = listState,
                        onLoadMore = viewModel::onLoadMoreComments,
                        enabled = !state.commentsEndReached && state.commentsLoadMoreError == null,
                    )
                    LazyColumn(Modifier.fillMaxSize(), state = listState) {
                        item("head") {
                            Column(Modifier.padding(16.dp)) {
                                // A blank title falls back to a placeholder string.
                                Text(detail.title.ifBlank { stringResource(R.string.news_detail_no_title) }, style = BilliardTheme.typography.h2)
                                Text(
                                    "${detail.authorName}  ${relativeTimeText(state.detailPublishTime)}",
                                    color = BilliardTheme.colors.secondaryText, style = BilliardTheme.typography.body2,
                                )
                            }
                        }
                        // Stable keys and content types let the list reuse text and media rows
                        // separately. Text segments are HTML flattened to plain text: toString
                        // drops spans, so styling is lost, and trimEnd removes trailing newlines
                        // left by the legacy conversion.
                        items(state.contentSegments, key = { it.key }, contentType = { it.contentType }) { segment ->
                            when (segment) {
                                is NewsContentSegment.Text -> Text(
                                    HtmlCompat.fromHtml(segment.html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trimEnd(),
                                    Modifier.padding(horizontal = 16.dp, vertical = 4.dp), style = BilliardTheme.typography.body1,
                                )
                                is NewsContentSegment.Media -> {
                                    val media = segment.media
                                    // Only media of type 2 are treated as video. They alone are
                                    // clickable, open full screen at position 0 with the current
                                    // detail, show coverUrl (null becomes empty) and get the play
                                    // icon; other media show url.
                                    val isVideo = media.type == 2
                                    Box(
                                        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
                                            .clickable(enabled = isVideo) { onOpenVideoFullscreen(media.url, detail.title, 0L, detail) },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // Width over height when both are positive, else 16:9. For
                                        // example, 1080×720 gives 1.5, and a width of 0 gives
                                        // about 1.78.
                                        val ratio = if (media.width > 0 && media.height > 0) media.width.toFloat() / media.height else 16f / 9f
                                        AsyncImage(
                                            if (isVideo) media.coverUrl.orEmpty() else media.url, null,
                                            Modifier.fillMaxWidth().aspectRatio(ratio), contentScale = ContentScale.Crop,
                                        )
                                        if (isVideo) playIconLambda()
                                    }
                                }
                            }
                        }
                        item("sort") {
                            // The header shows the article's total commentCount and reports sort
                            // changes straight to the view model.
                            CommentSortHeader(detail.commentCount, state.commentSortType, viewModel::onCommentSortChanged)
                        }
                        // Keys are comment ids, which must be unique in the list because
                        // LazyColumn rejects duplicate keys.
                        items(state.comments, key = { it.id }) { comment ->
                            NewsCommentItem(
                                comment = comment,
                                onLikeClick = { onRequireLogin { viewModel.onCommentLikeClick(comment.id) } },
                                onReplyClick = { onOpenReplies(comment.source) },
                                onLongClick = {
                                    if (comment.userId == viewModel.currentUserId()) viewModel.onDeleteComment(comment.id)
                                    else NewsEntryProvider.find()?.openReport(context, ReportTargetType.Comment.code, comment.id)
                                },
                            )
                        }
                        // The empty and loading rows are added only when their flags are set, each
                        // under its own fixed key.
                        if (state.commentsEmptySuccess) item("empty", content = emptyCommentItemLambda)
                        if (state.commentsLoadingMore) item("loading", content = loadingItemLambda)
                        // Tapping opens the full comment list for this newsId, with the label
                        // showing the article's comment count.
                        item("all") {
                            Text(
                                stringResource(R.string.news_all_comments, detail.commentCount),
                                Modifier.fillMaxWidth().clickable { onOpenComments(newsId) }.padding(16.dp),
                                color = BilliardTheme.colors.primary,
                            )
                        }
                    }
                }
            }
        }
        if (detail != null) {
            NewsBottomBar(
                detail = detail,
                commentContent = state.commentDraft,
                isSaving = state.commentSubmitting,
                isLiked = detail.isLiked,
                isCollected = detail.isFavorited,
                replyLevel2Id = state.replyTarget?.id,
                focusRequester = focusRequester,
                onSendComment = { onRequireLogin { viewModel.onPostComment() } },
                onToggleLike = { onRequireLogin { viewModel.onLikeClick() } },
                onToggleCollect = { if (!state.favoriteSyncing) onRequireLogin { viewModel.onFavoriteClick() } },
                onReplyL1Click = { onOpenComments(newsId) },
                onReplyL2Click = viewModel::onClearReplyTarget,
                onContentChange = viewModel::onCommentDraftChanged,
                onCaptureRect = {},
            )
            // The share sheet is an inline row under the comment bar rather than a dialog, and it
            // only exists while a detail is loaded.
            if (shareSheetVisible.value) {
                Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                    listOf(
                        R.string.news_share_wechat to "wechat",
                        R.string.news_share_moments to "moments",
                        R.string.news_share_copy_link to "copy_link",
                    ).forEach { (label, channel) ->
                        Text(stringResource(label), Modifier.clickable {
                            // The sheet is hidden and the channel passed to the view model before
                            // the share URL is read from it.
                            shareSheetVisible.value = false
                            viewModel.onShareChannelSelected(channel)
                            val url = viewModel.currentShareUrl()
                            // Copy link never goes through WeChat: it is copied and reported as
                            // success at once, with no token or pending state.
                            if (channel == "copy_link") {
                                copyShareLink(context, url)
                                reportShare(viewModel, newsId, channel, "success")
                                return@clickable
                            }
                            // A null token means no share may start now, so nothing is recorded.
                            // Otherwise channel and token are stored before the coroutine starts,
                            // so they are already set when the share begins.
                            val token = viewModel.tryBeginShare() ?: return@clickable
                            pendingShareChannel.value = channel
                            pendingShareToken.value = token
                            // "moments" maps to the Timeline scene, and "wechat" falls through to
                            // Session.
                            val scene = if (channel == "moments") WechatShareScene.Timeline else WechatShareScene.Session
                            // Runs in the composition's coroutine scope, which is cancelled when
                            // this screen leaves composition.
                            scope.launch {
                                shareNewsDetail(
                                    context, detail, shareDescription, url, scene, viewModel, token, channel,
                                    pendingShareChannel, pendingShareToken, newsId,
                                )
                            }
                        })
                    }
                }
            }
        }
    }
}

private fun copyShareLink(context: Context, url: String) {
    // The clip is labelled "link", and the toast shows the copied URL itself.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("link", url))
    AppToast.makeText(context, url, Toast.LENGTH_SHORT).show()
}

/** A share ending in "success" is recorded with the server; other outcomes only end the attempt. */
@Suppress("UNUSED_PARAMETER")
internal fun reportShare(
    viewModel: NewsDetailViewModel,
    newsId: String,
    channel: String,
    status: String,
    analyticsTracker: AnalyticsTracker? = null,
) {
    // Only the exact string "success" reaches the view model; any other status returns without a
    // call.
    if (status == "success") viewModel.onShareSucceeded(newsId)
}

/**
 * In order, clears focus, hides the keyboard when a controller exists, marks input mode off and,
 * when a view model is given, drops the reply target.
 */
internal fun dismissCommentInput(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    viewModel: NewsDetailViewModel? = null,
    isInputMode: MutableState<Boolean>,
) {
    focusManager.clearFocus()
    keyboardController?.hide()
    isInputMode.value = false
    viewModel?.onClearReplyTarget()
}

/** Comment composer of the article page: input, send, replying-to chip, like count and favourite. */
@Composable
internal fun NewsBottomBar(
    detail: NewsDetail?,
    commentContent: String,
    isSaving: Boolean,
    isLiked: Boolean,
    isCollected: Boolean,
    replyLevel2Id: String?,
    focusRequester: FocusRequester,
    onSendComment: () -> Unit,
    onToggleLike: () -> Unit,
    onToggleCollect: () -> Unit,
    onReplyL1Click: () -> Unit,
    onReplyL2Click: () -> Unit,
    onContentChange: (String) -> Unit,
    onCaptureRect: (Rect) -> Unit,
) {
    // navigationBarsPadding before imePadding keeps the bar clear of the system bar and lifts it
    // over the keyboard when that opens. The bar's window bounds go to onCaptureRect whenever its
    // global position changes.
    Row(
        Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(horizontal = 12.dp, vertical = 6.dp)
            .onGloballyPositioned { onCaptureRect(it.boundsInWindow()) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The × appears only while a level-two reply target is set; tapping it calls
        // onReplyL2Click.
        if (replyLevel2Id != null) Text("×", Modifier.clickable(onClick = onReplyL2Click).padding(4.dp))
        TextField(
            value = commentContent,
            onValueChange = onContentChange,
            modifier = Modifier.weight(1f).focusRequester(focusRequester),
            placeholder = { Text(stringResource(R.string.news_comment_hint)) },
            singleLine = true,
        )
        // Send is disabled while a post is saving or the draft is blank, for example only spaces.
        Text(
            stringResource(R.string.news_send),
            Modifier.clickable(enabled = !isSaving && commentContent.isNotBlank(), onClick = onSendComment),
            color = BilliardTheme.colors.primary,
        )
        // Counts show 0 when detail is null, and like and favourite are disabled then.
        Text(
            "${detail?.commentCount ?: 0}",
            Modifier.clickable(onClick = onReplyL1Click),
            color = BilliardTheme.colors.secondaryText,
        )
        Text(
            "${detail?.likeCount ?: 0}",
            Modifier.clickable(enabled = detail != null, onClick = onToggleLike),
            color = if (isLiked) BilliardTheme.colors.primary else BilliardTheme.colors.secondaryText,
        )
        Text(
            stringResource(R.string.news_favorite_content_description),
            Modifier.clickable(enabled = detail != null, onClick = onToggleCollect),
            color = if (isCollected) BilliardTheme.colors.primary else BilliardTheme.colors.secondaryText,
        )
    }
}
