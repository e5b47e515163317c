package com.brivirio.billiard.feature.news.ui.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.AdRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.navigation.PageOpenRequest
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardNewsListItem
import com.brivirio.billiard.core.ui.component.BilliardNewsPinnedTitle
import com.brivirio.billiard.core.ui.component.BilliardPullToRefreshBox
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.util.VibrationUtils
import com.brivirio.billiard.feature.data.api.DataEntryProvider
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.api.MatchEntryProvider
import com.brivirio.billiard.feature.news.api.NewsEntryProvider
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.BannerUiItem
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsUiEffect
import com.brivirio.billiard.feature.news.ui.vm.NewsUiEvent
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsViewModel
import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchStatus
import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchUiItem
import com.brivirio.billiard.core.ui.R as CoreUiR

internal val FILTER_BAR_HEIGHT = 44.dp
internal val RECOMMENDED_MATCH_CARD_WIDTH = 280.dp

/** 资讯首页（主 Tab "news"）：图文/视频 × 分类的分页列表，banner、推荐比赛、精彩回放、弹窗广告。 */
@Composable
fun newsScreen(
    actions: DataRepository,
    adActions: AdRepository,
    matchActions: MatchRepository,
    refreshKey: Long,
    onNewsClick: (String) -> Unit,
    onVideoClick: (Int, String?, String?, String?, PagedListUiState<NewsUiItem>) -> Unit,
    onOpenPage: (PageOpenRequest) -> Unit,
    onSearchClick: () -> Unit,
    onMatchTabClick: () -> Unit,
    onPrivacyAction: (() -> Unit) -> Unit,
    viewModel: NewsViewModel = viewModel(factory = NewsViewModel.factory(actions, adActions, matchActions)),
) {
    val context = LocalContext.current
    val pages by viewModel.pages.collectAsStateWithLifecycle()
    val cursors by viewModel.pageCursors.collectAsStateWithLifecycle()
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    val typeIndex by viewModel.selectedContentTypeIndex.collectAsStateWithLifecycle()
    val categoryIndex by viewModel.selectedCategoryIndex.collectAsStateWithLifecycle()
    val banners by viewModel.bannerState.collectAsStateWithLifecycle()
    val opsBanners by viewModel.opsBannerState.collectAsStateWithLifecycle()
    val popupAd by viewModel.popupAd.collectAsStateWithLifecycle()
    val replays by viewModel.highlightReplayState.collectAsStateWithLifecycle()
    val matches by viewModel.recommendedMatchState.collectAsStateWithLifecycle()
    val showSubscribeHint = remember { mutableStateOf(false) }
    val openMatch: (String) -> Unit = { id -> MatchEntryProvider.find()?.openDetail(context, MatchDetailArgs(id)) }

    LaunchedEffect(viewModel) { viewModel.onEvent(NewsUiEvent.Enter) }
    LaunchedEffect(refreshKey) { if (refreshKey > 0L) viewModel.onEvent(NewsUiEvent.Refresh) }
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is NewsUiEffect.OpenPage -> onOpenPage(effect.request)
                is NewsUiEffect.OpenPlayerProfile -> DataEntryProvider.find()?.openPlayerProfile(context, effect.playerId)
                NewsUiEffect.VibrateReservationSuccess -> VibrationUtils.vibrateReservationToggleSuccess(context)
                NewsUiEffect.ShowSubscribeHintDialog -> showSubscribeHint.value = true
                is NewsUiEffect.ShowToast -> AppToast.makeText(
                    context, effect.messageOverride ?: context.getString(effect.messageResId), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    val page = pages[categoryIndex] ?: PagedListUiState()
    Column(Modifier.fillMaxSize().background(BilliardTheme.colors.background)) {
        NewsTopBar(onSearchClick)
        Row(Modifier.fillMaxWidth().height(FILTER_BAR_HEIGHT), verticalAlignment = Alignment.CenterVertically) {
            ContentTypeFilterBar(
                listOf(FilterTab("image_text", "图文", NewsContentType.ImageText), FilterTab("video", "视频", NewsContentType.Video)),
                typeIndex,
            ) { viewModel.onEvent(NewsUiEvent.ContentTypeSelected(it)) }
            CategoryFilterBar(
                categories.map { FilterTab(it.categoryId, it.categoryName) },
                categoryIndex,
                { viewModel.onEvent(NewsUiEvent.CategorySelected(it)) },
                Modifier.weight(1f),
            )
        }
        BilliardPullToRefreshBox(
            isRefreshing = page.isRefreshing,
            onRefresh = { viewModel.onEvent(NewsUiEvent.Refresh) },
            modifier = Modifier.weight(1f),
        ) {
            val initialError = page.initialError
            when {
                page.items.isEmpty() && initialError != null ->
                    BilliardErrorContent(initialError, { viewModel.onEvent(NewsUiEvent.RetryInitial) })
                page.items.isEmpty() && (page.isInitialLoading || page.pageNum == 0) -> BilliardLoadingContent()
                else -> {
                    val listState = rememberLazyListState()
                    PagedLazyListLoadMoreEffect(
                        listState = listState,
                        onLoadMore = { viewModel.onEvent(NewsUiEvent.LoadMore) },
                        requestKey = categoryIndex,
                        enabled = !page.isEndReached && page.loadMoreError == null,
                    )
                    LazyColumn(Modifier.fillMaxSize(), state = listState) {
                        if (banners.items.isNotEmpty()) item("banners") {
                            BannerSection(banners.items) { viewModel.onEvent(NewsUiEvent.BannerClicked(it.id)) }
                        }
                        if (matches.items.isNotEmpty()) item("matches") {
                            RecommendedMatchSection(
                                matches.items,
                                onMore = onMatchTabClick,
                                onClick = { viewModel.onEvent(NewsUiEvent.RecommendedMatchClicked(it.id)); openMatch(it.id) },
                                onReservationClick = { onPrivacyAction { viewModel.onEvent(NewsUiEvent.ReservationClicked(it.id)) } },
                            )
                        }
                        if (replays.items.isNotEmpty()) item("replays") {
                            HighlightReplaySection(replays.items, { NewsEntryProvider.find()?.openHighlightReplayList(context) }) {
                                viewModel.onEvent(NewsUiEvent.HighlightReplayClicked(it.id))
                                MatchEntryProvider.find()?.openDetail(context, MatchDetailArgs(it.id, autoPlayReplay = true))
                            }
                        }
                        items(page.items, key = { it.id }) { item ->
                            val subCategory = categories.getOrNull(categoryIndex)?.categoryName.orEmpty()
                            if (item.contentType == 1) {
                                VideoCard(item, onClick = NewsPagerPageVideoClick3(item, subCategory, { at, list ->
                                    val cursor = cursors[categoryIndex]
                                    onVideoClick(at, categories.getOrNull(categoryIndex)?.categoryId, cursor?.nextTime, cursor?.nextId, list)
                                }, page))
                            } else {
                                NewsItemRow(item, NewsPagerPageDetailClick(item, subCategory, onNewsClick))
                            }
                        }
                        if (page.isEmptySuccess) item("empty") {
                            Text(
                                stringResource(R.string.news_empty), Modifier.fillMaxWidth().padding(40.dp),
                                color = BilliardTheme.colors.secondaryText, style = BilliardTheme.typography.body1,
                            )
                        }
                        if (page.loadMoreError != null) item("retry") {
                            Text(
                                stringResource(CoreUiR.string.common_retry),
                                Modifier.fillMaxWidth().clickable { viewModel.onEvent(NewsUiEvent.RetryLoadMore) }.padding(16.dp),
                                color = BilliardTheme.colors.primary,
                            )
                        }
                        if (opsBanners.items.isNotEmpty()) item("ops") {
                            BottomOpsAdSection(opsBanners.items) { viewModel.onEvent(NewsUiEvent.BannerClicked(it.id)) }
                        }
                    }
                }
            }
        }
    }
    popupAd?.let { ad ->
        Dialog(onDismissRequest = { viewModel.onEvent(NewsUiEvent.DismissPopupAd) }) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                AsyncImage(
                    ad.imageUrl, ad.title,
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable {
                        viewModel.onEvent(NewsUiEvent.BannerClicked(ad.id))
                        viewModel.onEvent(NewsUiEvent.DismissPopupAd)
                    },
                    contentScale = ContentScale.FillWidth,
                )
                Text(
                    stringResource(R.string.news_popup_ad_close),
                    Modifier.padding(12.dp).clickable { viewModel.onEvent(NewsUiEvent.DismissPopupAd) },
                    color = BilliardTheme.colors.onPrimary,
                )
            }
        }
    }
    if (showSubscribeHint.value) {
        BilliardConfirmDialog(
            stringResource(CoreUiR.string.common_match_reservation_subscribe_title),
            stringResource(CoreUiR.string.common_match_reservation_subscribe_message),
            stringResource(CoreUiR.string.common_confirm),
            stringResource(CoreUiR.string.common_cancel),
            { showSubscribeHint.value = false; viewModel.onEvent(NewsUiEvent.SubscribeHintConfirmed) },
            { showSubscribeHint.value = false; viewModel.onEvent(NewsUiEvent.SubscribeHintCancelled) },
        )
    }
}

@Composable
internal fun NewsTopBar(onSearchClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().height(48.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.news_title), Modifier.weight(1f), style = BilliardTheme.typography.h2, color = BilliardTheme.colors.primaryText)
        Text(stringResource(CoreUiR.string.common_search), Modifier.clickable(onClick = onSearchClick).padding(8.dp), color = BilliardTheme.colors.secondaryText)
    }
}

@Composable
private fun FilterTabs(tabs: List<FilterTab>, selected: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    LazyRow(modifier, horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        itemsIndexed(tabs, key = { _, it -> it.id }) { index, tab ->
            Text(
                tab.label,
                Modifier.clickable { onSelect(index) }.padding(horizontal = 10.dp, vertical = 8.dp),
                color = if (index == selected) BilliardTheme.colors.primaryText else BilliardTheme.colors.secondaryText,
                fontWeight = if (index == selected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

@Composable
internal fun ContentTypeFilterBar(tabs: List<FilterTab>, selected: Int, onSelect: (Int) -> Unit) =
    FilterTabs(tabs, selected, onSelect)

@Composable
internal fun CategoryFilterBar(tabs: List<FilterTab>, selected: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) =
    FilterTabs(tabs, selected, onSelect, modifier)

@Composable
internal fun BannerSection(banners: List<BannerUiItem>, onClick: (BannerUiItem) -> Unit) {
    LazyRow(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(banners, key = { it.id }) { banner ->
            AsyncImage(
                banner.imageUrl, banner.title,
                Modifier.width(320.dp).aspectRatio(2.2f).clip(RoundedCornerShape(8.dp)).clickable { onClick(banner) },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
internal fun BottomOpsAdSection(opsBanners: List<BannerUiItem>, onClick: (BannerUiItem) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        opsBanners.forEach { banner ->
            AsyncImage(
                banner.imageUrl, stringResource(R.string.news_ops_banner_content_description),
                Modifier.fillMaxWidth().aspectRatio(4f).clip(RoundedCornerShape(8.dp)).clickable { onClick(banner) },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
internal fun HighlightReplaySection(replays: List<HighlightReplayUiItem>, onMore: () -> Unit = {}, onItemClick: (HighlightReplayUiItem) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        PinnedTitle(stringResource(R.string.news_highlight_replay_title), true, Modifier.clickable(onClick = onMore).padding(horizontal = 16.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp)) {
            items(replays, key = { it.id }) { replay ->
                Column(Modifier.width(160.dp).clickable { onItemClick(replay) }) {
                    AsyncImage(replay.coverUrl, replay.title, Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(6.dp)), contentScale = ContentScale.Crop)
                    Text("${replay.leftPlayer} VS ${replay.rightPlayer}", maxLines = 1, overflow = TextOverflow.Ellipsis, style = BilliardTheme.typography.body2)
                    Text(replay.time, color = BilliardTheme.colors.secondaryText, style = BilliardTheme.typography.body2)
                }
            }
        }
    }
}

@Composable
internal fun PinnedTitle(text: String, highlighted: Boolean, modifier: Modifier = Modifier) =
    BilliardNewsPinnedTitle(title = text, isPinned = highlighted, modifier = modifier, maxLines = 1)

@Composable
private fun RecommendedMatchSection(
    matches: List<RecommendedMatchUiItem>,
    onMore: () -> Unit,
    onClick: (RecommendedMatchUiItem) -> Unit,
    onReservationClick: (RecommendedMatchUiItem) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Text(stringResource(R.string.news_recommended_matches_title), Modifier.weight(1f), style = BilliardTheme.typography.subtitle1)
            Text(stringResource(R.string.news_recommended_matches_all), Modifier.clickable(onClick = onMore), color = BilliardTheme.colors.secondaryText)
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp)) {
            items(matches, key = { it.id }) { match ->
                RecommendedMatchListItem(match, Modifier.width(RECOMMENDED_MATCH_CARD_WIDTH), { onClick(match) }, { onReservationClick(match) })
            }
        }
    }
}

@Composable
internal fun RecommendedMatchListItem(item: RecommendedMatchUiItem, modifier: Modifier, onClick: () -> Unit, onReservationClick: () -> Unit) {
    Column(modifier.clip(RoundedCornerShape(8.dp)).background(BilliardTheme.colors.cardBackground).clickable(onClick = onClick).padding(12.dp)) {
        Text(item.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = BilliardTheme.typography.body2, color = BilliardTheme.colors.secondaryText)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.player1.name, Modifier.weight(1f), maxLines = 1)
            Text("${item.player1Score ?: "-"} : ${item.player2Score ?: "-"}", fontWeight = FontWeight.Bold)
            Text(item.player2.name, Modifier.weight(1f).padding(start = 8.dp), maxLines = 1)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.statusText.ifBlank { item.time }, Modifier.weight(1f), color = BilliardTheme.colors.secondaryText)
            if (item.status == RecommendedMatchStatus.Upcoming) {
                Text(
                    stringResource(if (item.reserved) R.string.news_match_cancel_booking else R.string.news_match_click_book),
                    Modifier.clickable(enabled = !item.reservationSubmitting, onClick = onReservationClick),
                    color = BilliardTheme.colors.primary,
                )
            }
        }
    }
}

@Composable
internal fun VideoCard(news: NewsUiItem, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp)) {
        Box(contentAlignment = Alignment.BottomEnd) {
            AsyncImage(news.coverImage, news.title, Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
            if (news.duration.isNotBlank()) Text(news.duration, Modifier.padding(6.dp), color = BilliardTheme.colors.onPrimary)
        }
        Spacer(Modifier.height(6.dp))
        BilliardNewsPinnedTitle(title = news.title, isPinned = news.isPinned)
    }
}

@Composable
internal fun NewsItemRow(item: NewsUiItem, onClick: () -> Unit) =
    BilliardNewsListItem(
        title = item.title,
        coverImages = item.coverImages.ifEmpty { listOfNotNull(item.coverImage.takeIf { it.isNotBlank() }) },
        publishTime = item.publishTime,
        readCount = item.readCount,
        commentCount = item.commentCount,
        onClick = onClick,
        isPinned = item.isPinned,
    )
