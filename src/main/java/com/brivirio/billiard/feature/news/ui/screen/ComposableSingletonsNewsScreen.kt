/*
 * Holds composable lambdas of the news screen that capture no outside values, each stored once in
 * an internal object so every use shares one instance. Three kinds appear: retry-button labels for
 * Button's RowScope content slot, empty-message and bottom-spacer items for both the staggered and
 * the regular lazy grid, and preview bodies. The preview bodies build fixed sample data, either
 * inline NewsUiItem and BannerUiItem values or the preview helper functions, and pass empty
 * callbacks. They render the top bar, cards, rows, sections and the whole NewsContent in loading,
 * error, empty and filled states. Sizes, colors and text styles come from BilliardTheme.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.news.ui.vm.BannerUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

/**
 * Composable lambdas of the news screen that capture nothing, each kept as a
 * single shared instance.
 */
internal object `ComposableSingletons$NewsScreenKt` {

    // Retry button label
    internal val `lambda$1793209428`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_retry))
    }

    // Retry button label
    internal val `lambda$-1745729578`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_retry))
    }

    // Empty feed message in the staggered grid
    internal val `lambda$1003407970`: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = BilliardTheme.dimens.spacingHuge40),
            contentAlignment = Alignment.Center
        ) {
            // Uses the news feature's own R class rather than the imported core UI R, so the empty
            // message comes from the feature module's strings. The copy below exists because this
            // item scope differs from the staggered one.
            Text(
                text = stringResource(com.brivirio.billiard.feature.news.R.string.news_empty),
                color = BilliardTheme.colors.secondaryText,
                style = BilliardTheme.typography.body1
            )
        }
    }

    // Bottom spacer in the staggered grid
    internal val `lambda$935260222`: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Spacer(Modifier.height(BilliardTheme.dimens.spacingHuge))
    }

    // Empty feed message in the grid
    internal val `lambda$194508843`: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = BilliardTheme.dimens.spacingHuge40),
            contentAlignment = Alignment.Center
        ) {
            // Same text, color and style as the staggered-grid empty message; the two must be
            // changed together to keep both layouts consistent.
            Text(
                text = stringResource(com.brivirio.billiard.feature.news.R.string.news_empty),
                color = BilliardTheme.colors.secondaryText,
                style = BilliardTheme.typography.body1
            )
        }
    }

    // Bottom spacer in the grid
    internal val `lambda$-697806073`: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(Modifier.height(BilliardTheme.dimens.spacingHuge))
    }

    // Preview of the content type and category filter bars
    internal val `lambda$-212243581`: @Composable () -> Unit = {
        Column {
            // FILTER_BAR_HEIGHT fixes the row height, and vertical centering lines up the two
            // bars, which can differ in intrinsic height.
            Row(
                modifier = Modifier.fillMaxWidth().height(FILTER_BAR_HEIGHT),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Arguments are positional: the tab list, the selected index 0 and an empty
                // selection callback. Each tab here passes a NewsContentType as a third value.
                ContentTypeFilterBar(
                    listOf(
                        FilterTab("image_text", "图文", NewsContentType.ImageText),
                        FilterTab("video", "视频", NewsContentType.Video)
                    ),
                    0,
                    {}
                )
                // Category tabs pass only two values, so FilterTab's third parameter takes its
                // default. Modifier.weight(1f), available because this call sits in the Row's
                // scope, gives this bar all width left after the content-type bar has been
                // measured.
                CategoryFilterBar(
                    listOf(
                        FilterTab("all", "全部"),
                        FilterTab("news", "新闻"),
                        FilterTab("player", "选手")
                    ),
                    0,
                    {},
                    Modifier.weight(1f)
                )
            }
        }
    }

    // Preview of a video card
    internal val `lambda$-13955021`: @Composable () -> Unit = {
        val item = NewsUiItem(
            id = "v1",
            title = "精彩对决：中式八球大师赛决赛回顾",
            summary = "",
            publishedAt = RelativeTime.Raw("2小时前"),
            commentCount = 45
        ).copy(durationText = "12:34")
        VideoCard(item = item, onClick = { })
    }

    // Preview of the full news content
    internal val `lambda$-1665011071`: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.background)
        ) {
            // The trailing empty lambda is the top bar's only callback, so taps do nothing in the
            // preview.
            NewsTopBar {}
            // weight(1f) inside the Column gives this Box all height remaining below the top bar
            // instead of letting it push the bar off screen.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Gives each sample item a duration label derived from its own hashCode.
                // Int.mod(10) always returns 0 to 9, even for negative hashes, so minutes fall in
                // 5 to 14. For example, a hash of -23 gives mod 7 and the label "12:00", where %
                // would give -3 and "2:00".
                val previewItems = previewNewsItems().map { item ->
                    item.copy(durationText = "${item.hashCode().mod(10) + 5}:00")
                }
                // The map's only key is 0, and both selected indexes passed below are also 0.
                // endReached true with page 1 describes one finished page, so the feed is
                // complete. This is the only preview here that passes opsBanners and
                // highlightReplays.
                NewsContent(
                    feedStates = mapOf(0 to PagedListUiState(items = previewItems, endReached = true, page = 1)),
                    isRefreshing = false,
                    banners = previewBanners(),
                    opsBanners = previewOpsBanners(),
                    highlightReplays = previewHighlightReplays(),
                    recommendedMatches = previewRecommendedMatches(),
                    categories = previewCategories(),
                    selectedContentTypeIndex = 0,
                    selectedCategoryIndex = 0,
                    onContentTypeSelect = {},
                    onCategorySelect = {},
                    onRefresh = {},
                    onLoadMore = {},
                    onRetry = {},
                    onNewsClick = {},
                    onBannerNavigate = { _, _, _, _, _ -> },
                    onOpsBannerBind = { _ -> },
                    onMatchClick = {}
                )
            }
        }
    }

    // Preview of the top bar
    internal val `lambda$-2051052189`: @Composable () -> Unit = {
        NewsTopBar {}
    }

    // Preview of news item rows
    internal val `lambda$334170108`: @Composable () -> Unit = {
        Column {
            // The first row has one thumbnail and hasVideoBadge set. The next two rows differ only
            // in thumbnail count, three and then two, so one preview shows each layout NewsItemRow
            // is given.
            NewsItemRow(
                item = NewsUiItem(
                    id = "n1",
                    title = "会先进个人 荣耀加冕!四位台球名将获评世运先进个人称号",
                    summary = "",
                    publishedAt = RelativeTime.Raw("10天前"),
                    viewCount = 778,
                    commentCount = 583,
                    hasVideoBadge = true,
                    thumbnailUrls = listOf("https://example.com/1.jpg")
                ),
                onClick = { }
            )
            // Three thumbnails, no video badge.
            NewsItemRow(
                item = NewsUiItem(
                    id = "n2",
                    title = "九球局间休息:如何调整出杆力度与节奏，两分钟内找回手感的方法",
                    summary = "",
                    publishedAt = RelativeTime.Raw("10天前"),
                    viewCount = 298,
                    commentCount = 236,
                    thumbnailUrls = listOf(
                        "https://example.com/1.jpg",
                        "https://example.com/2.jpg",
                        "https://example.com/3.jpg"
                    )
                ),
                onClick = { }
            )
            // Same title and counts as the row above but with two thumbnails, so any difference
            // between the two rows comes from the image count alone.
            NewsItemRow(
                item = NewsUiItem(
                    id = "n3",
                    title = "九球局间休息:如何调整出杆力度与节奏，两分钟内找回手感的方法",
                    summary = "",
                    publishedAt = RelativeTime.Raw("10天前"),
                    viewCount = 298,
                    commentCount = 236,
                    thumbnailUrls = listOf(
                        "https://example.com/1.jpg",
                        "https://example.com/2.jpg"
                    )
                ),
                onClick = { }
            )
        }
    }

    // Preview of the loading state
    internal val `lambda$1105766824`: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.background)
        ) {
            // The loading, error and empty previews all repeat this layout: the top bar over a
            // weighted Box that fills the rest of the screen.
            NewsTopBar {}
            // Center alignment puts the spinner in the middle of the space below the top bar, not
            // the middle of the whole screen.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // No progress value is passed, so the indicator spins indefinitely.
                CircularProgressIndicator()
            }
        }
    }

    // Retry button label of the error preview
    internal val `lambda$74334098`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_retry))
    }

    // Preview of the error state
    internal val `lambda$1963459892`: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.background)
        ) {
            // Top bar stays visible in the error state, as in the other full-screen previews.
            NewsTopBar {}
            // TopStart has no visible effect here because the inner Column fills the Box and
            // centers its own children.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // fillMaxSize combined with center arrangement and alignment places the message
                // and button in the middle of the area below the top bar.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The message is a hard-coded preview string rather than a resource, drawn in
                    // the theme's error color.
                    Text(
                        text = "网络连接失败，请稍后重试",
                        color = BilliardTheme.colors.error,
                        style = BilliardTheme.typography.body1
                    )
                    // Small theme gap separating the message from the retry button.
                    Spacer(Modifier.height(BilliardTheme.dimens.spacingSmall))
                    // Uses the shared retry-label instance declared just above in this object as
                    // the button content. The primary theme color replaces the default container
                    // color, and the click does nothing.
                    Button(
                        onClick = { },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = BilliardTheme.colors.primary
                        ),
                        content = `lambda$74334098`
                    )
                }
            }
        }
    }

    // Preview of the empty news content
    internal val `lambda$610453689`: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.background)
        ) {
            // Same frame as the loading preview, but it hosts NewsContent with no feed items.
            NewsTopBar {}
            // TopStart lets NewsContent lay out from the top edge; the grid empty message supplies
            // its own centering.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // An empty item list with endReached true is a finished, empty feed. Banners and
                // matches are empty too, while categories are still supplied so the filter bars
                // have tabs. opsBanners and highlightReplays are omitted, so NewsContent's default
                // values for them apply.
                NewsContent(
                    feedStates = mapOf(0 to PagedListUiState(items = emptyList(), endReached = true, page = 1)),
                    isRefreshing = false,
                    banners = emptyList(),
                    recommendedMatches = emptyList(),
                    categories = previewCategories(),
                    selectedContentTypeIndex = 0,
                    selectedCategoryIndex = 0,
                    onContentTypeSelect = {},
                    onCategorySelect = {},
                    onRefresh = {},
                    onLoadMore = {},
                    onRetry = {},
                    onNewsClick = {},
                    onBannerNavigate = { _, _, _, _, _ -> },
                    onOpsBannerBind = { _ -> },
                    onMatchClick = {}
                )
            }
        }
    }

    // Preview of the news content without ops banners and highlight replays
    internal val `lambda$-884052963`: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.background)
        ) {
            // Frame shared with the empty and filled previews.
            NewsTopBar {}
            // weight(1f) again gives the content all height below the top bar.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Identical to the full preview except that the items keep their original
                // durations and opsBanners and highlightReplays fall back to NewsContent's
                // defaults, which shows the layout without those two sections.
                NewsContent(
                    feedStates = mapOf(0 to PagedListUiState(items = previewNewsItems(), endReached = true, page = 1)),
                    isRefreshing = false,
                    banners = previewBanners(),
                    recommendedMatches = previewRecommendedMatches(),
                    categories = previewCategories(),
                    selectedContentTypeIndex = 0,
                    selectedCategoryIndex = 0,
                    onContentTypeSelect = {},
                    onCategorySelect = {},
                    onRefresh = {},
                    onLoadMore = {},
                    onRetry = {},
                    onNewsClick = {},
                    onBannerNavigate = { _, _, _, _, _ -> },
                    onOpsBannerBind = { _ -> },
                    onMatchClick = {}
                )
            }
        }
    }

    // Preview of the bottom ops ad section with a single banner
    internal val `lambda$1419048085`: @Composable () -> Unit = {
        BottomOpsAdSection(
            opsBanners = listOf(previewOpsBanners().first()),
            onClick = { }
        )
    }

    // Preview of the bottom ops ad section with all banners
    internal val `lambda$-2127980194`: @Composable () -> Unit = {
        BottomOpsAdSection(
            opsBanners = previewOpsBanners(),
            onClick = { }
        )
    }

    // Preview of the highlight replay section
    internal val `lambda$38520988`: @Composable () -> Unit = {
        HighlightReplaySection(
            replays = previewHighlightReplays(),
            onItemClick = { }
        )
    }

    // Preview of the banner section
    internal val `lambda$1992781857`: @Composable () -> Unit = {
        BannerSection(
            banners = listOf(
                BannerUiItem(
                    id = "b1",
                    title = "台球大师赛",
                    subtitle = "顶尖球员齐聚一堂，争夺年度冠军",
                    imageUrl = "",
                    imageRes = 0,
                    link = null
                ),
                BannerUiItem(
                    id = "b2",
                    title = "九球公开赛",
                    subtitle = "国际九球赛事精彩开战",
                    imageUrl = "",
                    imageRes = 0,
                    link = null
                ),
                BannerUiItem(
                    id = "b3",
                    title = "中式八球排行",
                    subtitle = "最新排名榜单实时更新",
                    imageUrl = "",
                    imageRes = 0,
                    link = null
                )
            ),
            onClick = { }
        )
    }

    // Preview of a pinned title
    internal val `lambda$1683092375`: @Composable () -> Unit = {
        PinnedTitle(
            text = "你圣诞节",
            highlighted = true,
            modifier = Modifier.padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingSmall
            )
        )
    }
}
