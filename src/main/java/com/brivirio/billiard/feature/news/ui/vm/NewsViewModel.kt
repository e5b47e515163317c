package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.AdInfo
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.data.repository.NewsSummary
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import com.brivirio.billiard.core.ui.media.resolveNewsCoverImages
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.core.ui.R as CoreUiR

/** 标准图文类型。 */
private const val CONTENT_TYPE_IMAGE_TEXT = 0

/** 视频类型，用于独立的视频 Tab。 */
private const val CONTENT_TYPE_VIDEO = 1

/** 顶部 Tab 顺序：图文（0）与视频（1）。 */
internal val CONTENT_TYPE_TAB_ORDER = listOf(CONTENT_TYPE_IMAGE_TEXT, CONTENT_TYPE_VIDEO)

/**
 * An image URL that fails validation becomes "" rather than null. The ad type is kept beside the
 * banner.
 */
internal fun AdInfo.toBannerUiItemWithType(): TypedBannerUiItem =
    TypedBannerUiItem(
        adType = adType,
        banner = BannerUiItem(
            id = id,
            title = title,
            subtitle = subtitle,
            imageUrl = RemoteMediaUrls.validatedOrNull(imageUrl).orEmpty(),
            jumpType = jumpType,
            jumpUrl = jumpUrl,
            needLogin = needLogin,
        ),
    )

fun NewsSummary.toUiItem(): NewsUiItem {
    val mediaImages = resolveNewsCoverImages(covers)
    // The cover prefers the first resolved cover image, then the validated coverUrl, then "".
    // isTop is true for any value of 1 or more, so 0 and negatives are not pinned.
    return NewsUiItem(
        id = id,
        title = title,
        coverUrl = mediaImages.firstOrNull() ?: RemoteMediaUrls.validatedOrNull(coverUrl).orEmpty(),
        publishTime = relativeTime(publishTime),
        rawPublishTime = rawPublishTime,
        authorNickname = authorNickname,
        authorAvatarUrl = authorAvatarUrl,
        videoUrl = videoUrl,
        readCount = readCount,
        commentCount = commentCount,
        likeCount = likeCount,
        width = width,
        height = height,
        coverWidth = coverWidth,
        coverHeight = coverHeight,
        favoriteCount = favoriteCount,
        shareCount = shareCount,
        liked = liked,
        favorited = favorited,
        summary = "",
        type = contentType,
        isTop = isTop >= 1,
        imageUrls = mediaImages,
    )
}

/**
 * The event falls back to title when series is blank. replayTime tries startTime, then time, then
 * timestamp, and ends as "" if all are missing.
 */
fun MatchSummary.toHighlightReplayUiItem(): HighlightReplayUiItem =
    HighlightReplayUiItem(
        id = id,
        rightAvatarUrl = RemoteMediaUrls.validatedOrNull(rightAvatarUrl).orEmpty(),
        leftAvatarUrl = RemoteMediaUrls.validatedOrNull(leftAvatarUrl).orEmpty(),
        event = series.ifBlank { title },
        leftPlayer = leftPlayer,
        rightPlayer = rightPlayer,
        replayTime = startTime.ifBlank { time }.ifBlank { timestamp.orEmpty() },
        backgroundImageUrl = RemoteMediaUrls.validatedOrNull(replayCoverPath).orEmpty(),
    )

fun MatchSummary.toRecommendedMatchUiItem(): RecommendedMatchUiItem {
    // A blank series is rebuilt from the non-blank parts. Title "Open" and stage "Final" give
    // "Open · Final", and both blank gives "".
    val displaySeries = series.ifBlank {
        listOf(title, stage).filter { it.isNotBlank() }.joinToString(" · ")
    }
    val liveChannel = liveChannels.firstOrNull { it.name.isNotBlank() }
    // A live channel with a non-blank name wins. Otherwise the first non-blank segment of "A · B"
    // style text is used, here "A".
    val channelName = liveChannel?.name ?: channels.split(" · ").firstOrNull { it.isNotBlank() }.orEmpty()
    // Replay status alone makes the replay playable, even when hasReplay is false.
    return RecommendedMatchUiItem(
        id = id,
        series = displaySeries,
        stage = time,
        leftPlayer = RecommendedPlayerUiItem(
            name = leftPlayer,
            avatarUrl = RemoteMediaUrls.validatedOrNull(leftAvatarUrl).orEmpty(),
            initial = leftShortName.ifBlank { leftPlayer.take(1) },
            jumpPlayerId = leftPlayerId,
        ),
        rightPlayer = RecommendedPlayerUiItem(
            name = rightPlayer,
            avatarUrl = RemoteMediaUrls.validatedOrNull(rightAvatarUrl).orEmpty(),
            initial = rightShortName.ifBlank { rightPlayer.take(1) },
            jumpPlayerId = rightPlayerId,
        ),
        leftScore = leftScore,
        rightScore = rightScore,
        status = when (status) {
            MatchStatus.Upcoming -> RecommendedMatchStatus.Upcoming
            MatchStatus.Live -> RecommendedMatchStatus.Live
            MatchStatus.InProgress -> RecommendedMatchStatus.InProgress
            MatchStatus.Replay -> RecommendedMatchStatus.Replay
            MatchStatus.Finished -> RecommendedMatchStatus.Finished
        },
        showFetchingScore = status.shouldShowFetchingScore(fetchingScore),
        statusText = statusText,
        channelName = channelName,
        isBooked = reserved,
        isLivePlayable = hasLive,
        isReplayPlayable = hasReplay || status == MatchStatus.Replay,
        startTimestamp = liveStarted,
        impressionTimestampMillis = timestamp,
    )
}

internal fun AppError.toReservationToastEffect(): NewsUiEffect.ShowToast {
    // A Biz message is dropped when it is blank or starts with "biz_", leaving only the resource
    // text.
    val bizMsg = (this as? AppError.Biz)?.message?.takeUnless {
        it.isBlank() || it.startsWith("biz_")
    }
    // Biz and Unknown errors share the booking-failed string.
    val messageResId = when (this) {
        AppError.Auth -> CoreUiR.string.common_auth_error
        AppError.Network -> CoreUiR.string.common_network_error
        AppError.Server -> CoreUiR.string.common_server_error
        AppError.Unknown,
        is AppError.Biz,
        -> R.string.news_match_booking_failed
    }
    return NewsUiEffect.ShowToast(messageResId, bizMsg)
}

/**
 * Only items are transformed. pageNum, pageSize, total and hasMore are copied unchanged.
 */
private fun <T, R> PagedResult<T>.mapItems(transform: (T) -> R): PagedResult<R> =
    PagedResult(
        items = items.map(transform),
        pageNum = pageNum,
        pageSize = pageSize,
        total = total,
        hasMore = hasMore,
    )
