package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.media.FeedVodPlayerPool
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.ui.component.ShareOption
import com.brivirio.billiard.core.ui.component.ShareType
import com.brivirio.billiard.core.ui.component.markVideoGestureGuideShown
import com.brivirio.billiard.core.ui.util.ShareUtils
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file holds part of the VideoPlayerScreen top-level declarations. It covers the
// per-page pager item that lays out a video page, its loading state, and the helpers
// that read and toggle overlay, guide and share-panel flags and handle share choices.
// Members used here but declared elsewhere:
//   calculateVideoDimensions(contentWidth: Int, contentHeight: Int, screenWidthDp: Float, screenHeightDp: Float): VideoDimensions
//   setShareChannel(state: MutableState<String>, channel: String)
//   VideoPlayerPage

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PagerScope.VerticalPagerItem(
    state: VideoPlayerUiState,
    currentVideoUrl: String,
    viewModel: VideoPlayerViewModel,
    currentPosition: Long,
    playerPool: FeedVodPlayerPool,
    screenWidthDp: Float,
    screenHeightDp: Float,
    runWithLoginCheck: (() -> Unit) -> Unit,
    isActionOverlayVisible: MutableState<Boolean>,
    isShareSheetVisible: MutableState<Boolean>,
    page: Int
) {
    val video = state.videos.items.getOrNull(page)
    val isCurrentPage = page == state.currentIndex
    // Only the current page uses the URL passed in. Other pages ask the view model, and an empty
    // result shows the spinner below.
    val playerUrl = if (isCurrentPage) currentVideoUrl else viewModel.getVideoUrl(page)
    // Only the current page resumes from the saved position. Neighbouring pages always start at 0.
    val startPosition = if (page == state.currentIndex) {
        currentPosition
    } else {
        0L
    }
    val playerRole = playerPool.roleFor(page)
    // A missing item (page out of range) yields 0×0 content dimensions.
    val videoDimensions = remember(video, screenWidthDp, screenHeightDp) {
        calculateVideoDimensions(
            contentWidth = video?.width ?: 0,
            contentHeight = video?.height ?: 0,
            screenWidthDp = screenWidthDp,
            screenHeightDp = screenHeightDp
        )
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        when {
            // This is checked before the URL, so while the overlay is open, non-current pages
            // render nothing even when their URL is ready.
            isActionOverlayVisible.value && !isCurrentPage -> {
                // 浮层打开时，非当前页留空。
            }

            playerUrl.isNotEmpty() -> {
                VideoPlayerPage(
                    pool = playerPool,
                    page = page,
                    playerRole = playerRole,
                    videoUrl = playerUrl,
                    startPositionMs = startPosition,
                    video = video,
                    isCurrentPage = isCurrentPage,
                    isActionOverlayVisible = isActionOverlayVisible.value,
                    videoDimensions = videoDimensions,
                    onDismissOverlay = { setOverlayVisible(isActionOverlayVisible, false) },
                    onCommentClick = {
                        runWithLoginCheck {
                            // Comments are refreshed before the overlay opens, and both happen
                            // only after the login check passes.
                            viewModel.onEvent(VideoPlayerUiEvent.RefreshComments)
                            setOverlayVisible(isActionOverlayVisible, true)
                        }
                    },
                    onLikeClick = { runWithLoginCheck { viewModel.onEvent(VideoPlayerUiEvent.ToggleContentLike) } },
                    onFavoriteClick = { runWithLoginCheck { viewModel.onEvent(VideoPlayerUiEvent.ToggleFavorite) } },
                    onShareClick = { setSharePanelVisible(isShareSheetVisible, true) },
                    modifier = Modifier.fillMaxSize()
                )
            }

            else -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = Color.White)
                }
            }
        }
    }
}

private fun isOverlayVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setOverlayVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun isGestureGuideVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setGestureGuideVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun isSharePanelVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSharePanelVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun dismissGestureGuide(
    context: Context,
    isGestureGuideVisible: MutableState<Boolean>
) {
    setGestureGuideVisible(isGestureGuideVisible, false)
    markVideoGestureGuideShown(context)
}

private fun handleShareOption(
    state: VideoPlayerUiState,
    viewModel: VideoPlayerViewModel,
    context: Context,
    coroutineScope: CoroutineScope,
    isShareSheetVisible: MutableState<Boolean>,
    currentVideoUrl: String,
    shareChannel: MutableState<String>,
    option: ShareOption
) {
    setSharePanelVisible(isShareSheetVisible, false)
    val shareUrl = viewModel.currentShareUrl()
    // The share panel is closed before the link check, so it closes even when the link is missing
    // and only the toast remains. A blank link stops here, before any share event is sent.
    if (shareUrl.isBlank()) {
        AppToast.makeText(
            context,
            context.getString(R.string.video_player_share_link_unavailable),
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    // The Share event is sent before the WeChat install check, so it is still sent when that check
    // then returns early.
    viewModel.onEvent(VideoPlayerUiEvent.Share)
    val video = state.videos.items.getOrNull(state.currentIndex)
    when (option.type) {
        ShareType.WECHAT,
        ShareType.MOMENTS -> {
            if (!WechatAuthManager.isWechatInstalled(context)) {
                AppToast.makeText(
                    context,
                    context.getString(R.string.news_share_wechat_not_installed),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // The channel is stored in state, not passed along. The success callback reads it when
            // it fires, so it sees whatever value the state holds at that moment.
            setShareChannel(shareChannel, if (option.type == ShareType.WECHAT) "wechat" else "moments")
            val scene = if (option.type == ShareType.WECHAT) {
                WechatShareScene.Session
            } else {
                WechatShareScene.Timeline
            }
            // A blank title falls back to the no-title string.
            val title = video?.title?.takeIf { it.isNotBlank() }
                ?: context.getString(R.string.news_detail_no_title)
            // A blank cover becomes null so that shareToWeChatCard builds its own thumbnail.
            val coverUrl = video?.coverImage?.takeIf { it.isNotBlank() }
            coroutineScope.launch {
                shareToWeChatCard(
                    context = context,
                    title = title,
                    pageUrl = currentVideoUrl,
                    shareUrl = shareUrl,
                    scene = scene,
                    coverUrl = coverUrl,
                    shareChannel = shareChannel
                )
            }
        }

        // Copy and browser both use the share link, not the page URL.
        ShareType.COPY_LINK -> ShareUtils.copyToClipboard(context, shareUrl)
        ShareType.BROWSER -> ShareUtils.openInBrowser(context, shareUrl)
    }
}

private suspend fun shareToWeChatCard(
    context: Context,
    title: String,
    pageUrl: String,
    shareUrl: String,
    scene: WechatShareScene,
    coverUrl: String?,
    shareChannel: MutableState<String>
) {
    val appContext = context.applicationContext
    val auth = WechatAuthManager
    // Throws instead of returning, so a blank link surfaces as an exception from the coroutine
    // started in handleShareOption.
    if (pageUrl.isBlank() || shareUrl.isBlank()) {
        throw IllegalStateException(appContext.getString(R.string.news_share_failed))
    }
    // A blank or null cover falls back to a cover built from the title.
    val thumbUrl = coverUrl?.takeIf { it.isNotBlank() } ?: buildShareCoverUrl(context, title)
    val accessToken = auth.requireAccessToken()

    // The card links to pageUrl, while shareUrl is copied to the clipboard only on success. A
    // channel other than "wechat" or "moments" copies but shows no feedback. Failures are rethrown
    // out of the launched coroutine.
    auth.shareWebLink(
        pageUrl = pageUrl,
        title = title,
        description = appContext.getString(R.string.video_player_share_desc),
        thumbUrl = thumbUrl,
        scene = scene,
        accessToken = accessToken,
        onSuccess = {
            ShareUtils.copyToClipboard(appContext, shareUrl)
            when (currentShareChannel(shareChannel)) {
                "wechat" -> ShareFeedback.showShareWeChatFriend(appContext)
                "moments" -> ShareFeedback.showShareWeChatMoments(appContext)
            }
        },
        onFailure = {
            throw it
        }
    )
}

private fun currentShareChannel(shareChannel: MutableState<String>): String {
    return shareChannel.value
}
