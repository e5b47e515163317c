/*
 * Exercises the news view models against a StubServer, through the repositories that
 * RepositoryBindingsFactory builds on an in-memory storage. Each test gets a fresh server and
 * bindings, drives a view model with events, and polls with awaitMain, which idles the Robolectric
 * main looper where the view models publish their results. Effects are gathered by collect into
 * plain lists that those polls check. Several tests read or change server.store directly, either
 * to check what the server recorded or to seed content before the feed loads. Tests that need a
 * user call signIn before building any view model.
 */
package com.brivirio.billiard.feature.news

import android.app.Application
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.RepositoryBindings
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.data.repository.RichTextMedia
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.signIn
import com.brivirio.billiard.feature.news.ui.vm.CommentSortType
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiEvent
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentViewModel
import com.brivirio.billiard.feature.news.ui.vm.NewsContentSegment
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel
import com.brivirio.billiard.feature.news.ui.vm.NewsUiEffect
import com.brivirio.billiard.feature.news.ui.vm.NewsUiEvent
import com.brivirio.billiard.feature.news.ui.vm.NewsViewModel
import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchStatus
import com.brivirio.billiard.feature.news.ui.vm.VideoListHolder
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerFeedMode
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEffect
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import com.brivirio.billiard.feature.news.ui.vm.parseContentSegments
import com.brivirio.billiard.core.data.repository.ReportReason
import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyUiEvent
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyViewModel
import com.brivirio.billiard.feature.news.ui.vm.ReportUiEffect
import com.brivirio.billiard.feature.news.ui.vm.ReportViewModel
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiEffect
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiEvent
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayViewModel
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailUiEffect
import com.brivirio.billiard.feature.news.ui.screen.reportShare
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.core.data.value
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.junit.Assert.assertNull
import com.brivirio.billiard.core.navigation.PageOpenRequestResolution
import com.brivirio.billiard.core.navigation.resolve
import stubserver.Content
import stubserver.merge
import stubserver.s
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The news jobs through the app's repository wiring against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class NewsJobsTest {
    /**
     * A field, so JUnit's new instance per test gives each test its own server with its initial
     * store; stop ends it after the test.
     */
    private val server = StubServer(0).start()
    /**
     * The same MemoryStorage is passed both to headers and as the bindings' storage service.
     */
    private val storage = MemoryStorage()
    private val repos: RepositoryBindings =
        RepositoryBindingsFactory.create(baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage)

    @After
    fun stop() = server.stop()

    /** Runs the main looper until [done] holds (view models resume there after network calls). */
    private fun awaitMain(state: () -> Any? = { null }, done: () -> Boolean) {
        // Up to 400 polls with 10 ms sleeps, about four seconds plus the work itself; on timeout
        // the message carries state(), which is null unless the caller passes one.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        error("condition not reached: ${state()}")
    }

    private fun feed() = NewsViewModel(repos.dataRepository, repos.adRepository, repos.matchRepository).also {
        // Enters the list and waits until page 0 has items and the categories, recommended matches
        // and banners have loaded, so tests start from a fully loaded feed.
        it.onEvent(NewsUiEvent.Enter)
        awaitMain {
            it.pages.value[0]?.items.orEmpty().isNotEmpty() && it.categories.value.isNotEmpty() &&
                it.recommendedMatchState.value.hasLoaded && it.bannerState.value.hasLoaded
        }
    }

    /** The article page's view model as its screen builds it (factory), entered on [newsId]. */
    private fun detail(newsId: String, store: ViewModelStore = ViewModelStore()) = ViewModelProvider(
        store, NewsDetailViewModel.factory(repos.dataRepository, repos.shareRepository, repos.reportRepository, repos.trackRepository, repos.configRepository),
    )[NewsDetailViewModel::class.java].also {
        // Built through ViewModelProvider on the given store, so clearing that store clears the
        // view model; the wait needs the detail and the first comments page.
        it.onEnter(newsId)
        awaitMain { it.state.value.detail != null && it.state.value.commentsPaging.pageNum >= 1 }
    }

    /**
     * Collects on Main.immediate, so the collector subscribes at once and effects emitted later on
     * the main thread are added to the list as awaitMain idles the looper.
     */
    private fun <T> collect(flow: kotlinx.coroutines.flow.Flow<T>) = mutableListOf<T>().also { out ->
        CoroutineScope(Dispatchers.Main.immediate).launch { flow.collect { out += it } }
    }

    @Test
    fun newsFeedPagesByCursorAndBooksARecommendedMatch() {
        runBlocking { signIn(server, storage) }
        val vm = feed()
        // Keeps the first page's ids so LoadMore can be checked to append rather than replace.
        val first = vm.pages.value.getValue(0).items.map { it.id }
        vm.onEvent(NewsUiEvent.LoadMore)
        // The wait ends on more items or on the end of the feed, whichever comes first.
        awaitMain { vm.pages.value.getValue(0).items.size > first.size || vm.pages.value.getValue(0).isEndReached }
        assertEquals(first, vm.pages.value.getValue(0).items.take(first.size).map { it.id })
        // Books the first upcoming match; the request goes out once the subscribe hint is
        // confirmed, and the wait ends when its reserved flag has flipped and nothing is still
        // submitting.
        val match = vm.recommendedMatchState.value.items.first { it.status == RecommendedMatchStatus.Upcoming }
        vm.onEvent(NewsUiEvent.ReservationClicked(match.id))
        vm.onEvent(NewsUiEvent.SubscribeHintConfirmed)
        awaitMain { vm.recommendedMatchState.value.items.first { it.id == match.id }.let { it.reserved != match.reserved && !it.reservationSubmitting } }
    }

    @Test
    fun articleDetailLoadsContentAndTogglesFavourite() {
        runBlocking { signIn(server, storage) }
        val vm = NewsDetailViewModel(repos.dataRepository, repos.shareRepository, repos.reportRepository, repos.trackRepository, repos.configRepository)
        vm.onEnter("N1")
        awaitMain { vm.state.value.detail != null && vm.state.value.contentSegments.isNotEmpty() }
        // N1's body places its picture by its [media:id] marker, between text.
        assertEquals(listOf("text", "image"), vm.state.value.contentSegments.map { it.contentType })
        // Compared with the loaded value rather than with true, so the toggle is checked in either
        // direction.
        val favourite = vm.state.value.detail!!.isFavorited
        vm.onFavoriteClick()
        awaitMain { vm.state.value.detail!!.isFavorited != favourite && !vm.state.value.favoriteSyncing }
    }

    @Test
    fun commentIsPostedSortedAndLiked() {
        runBlocking { signIn(server, storage) }
        val newsId = feed().pages.value.getValue(0).items.first().id
        val vm = NewsCommentViewModel(repos.dataRepository)
        vm.onEvent(NewsCommentUiEvent.Enter(newsId))
        // The first comment page must have loaded before the draft is submitted.
        awaitMain { vm.state.value.pageNum >= 1 && !vm.state.value.isInitialLoading }
        vm.onEvent(NewsCommentUiEvent.DraftChanged("这一杆漂亮"))
        vm.onEvent(NewsCommentUiEvent.Submit)
        awaitMain { vm.state.value.items.any { it.content == "这一杆漂亮" } }
        // Under the default sort, the new comment comes first.
        assertEquals("这一杆漂亮", vm.state.value.items.first().content)
        vm.onEvent(NewsCommentUiEvent.SortChanged(CommentSortType.HOTTEST))
        // Sorting by HOTTEST reloads the list, and the seeded comment 决胜局太精彩 must then lead it.
        awaitMain { vm.state.value.items.firstOrNull()?.content == "决胜局太精彩" }
        val mine = vm.state.value.items.first { it.content == "这一杆漂亮" }
        vm.onCommentLikeClick(mine.id)
        awaitMain { vm.state.value.items.firstOrNull { it.id == mine.id }?.liked == true }
    }

    @Test
    fun replyIsPostedAndReportIsSent() {
        runBlocking { signIn(server, storage) }
        val newsId = feed().pages.value.getValue(0).items.first().id
        val comments = NewsCommentViewModel(repos.dataRepository)
        comments.onEvent(NewsCommentUiEvent.Enter(newsId))
        // The draft is set before the first page arrives; Submit is only sent once pageNum reaches
        // 1.
        comments.onEvent(NewsCommentUiEvent.DraftChanged("楼主说得对"))
        awaitMain { comments.state.value.pageNum >= 1 }
        comments.onEvent(NewsCommentUiEvent.Submit)
        awaitMain { comments.state.value.items.any { it.content == "楼主说得对" } }
        val root = comments.state.value.items.first { it.content == "楼主说得对" }
        val replies = CommentReplyViewModel(repos.dataRepository)
        // The reply page opens on the root comment's id and source; Submit also takes the news id.
        replies.onEvent(CommentReplyUiEvent.Enter(root.id, root.source))
        awaitMain { replies.state.value.pageNum >= 1 }
        replies.onEvent(CommentReplyUiEvent.DraftChanged("同意"))
        replies.onEvent(CommentReplyUiEvent.Submit(newsId))
        awaitMain { replies.state.value.items.any { it.content == "同意" } }

        val report = ReportViewModel(repos.reportRepository)
        val effects = mutableListOf<ReportUiEffect>()
        // Subscribed before onEnter and onSubmit so that ReportSuccess cannot be emitted unseen.
        CoroutineScope(Dispatchers.Main.immediate).launch { report.effects.collect { effects += it } }
        report.onEnter(newsId, ReportTargetType.News)
        // The Advertising reason with an empty description is enough for a successful report.
        report.onSubmit(ReportReason.Advertising, "")
        awaitMain { ReportUiEffect.ReportSuccess in effects }

    }

    @Test
    fun videoFeedOpensFromTheNewsListAndPagesOn() {
        runBlocking { signIn(server, storage) }
        val list = feed().pages.value.getValue(0)
        // VideoListHolder is shared state set before the player is made; with an empty content id
        // and Single mode, the player takes its video from this list at initialIndex, as the
        // contentId check confirms.
        VideoListHolder.contentIds = list
        VideoListHolder.initialIndex = 0
        VideoListHolder.canLoadMore = true
        val vm = VideoPlayerViewModel(repos.dataRepository, repos.shareRepository, repos.trackRepository, repos.configRepository, "", "", VideoPlayerFeedMode.Single, "", "")
        vm.onEvent(VideoPlayerUiEvent.Enter)
        awaitMain { vm.state.value.feedTabs.isNotEmpty() }
        assertEquals(list.items.first().id, vm.state.value.contentId)
        val liked = vm.state.value.videos.items[0].isLiked
        vm.onEvent(VideoPlayerUiEvent.ToggleContentLike)
        awaitMain { vm.state.value.videos.items[0].isLiked != liked && !vm.state.value.likeInProgress }
        val favourite = vm.state.value.videos.items[0].isFavorited
        vm.onEvent(VideoPlayerUiEvent.ToggleFavorite)
        awaitMain { vm.state.value.videos.items[0].isFavorited != favourite && !vm.state.value.favoriteInProgress }
        // Comments must have settled before posting, so the commentCount read next is the value
        // from before the post.
        awaitMain { vm.state.value.commentsPaging.pageNum >= 1 && !vm.state.value.commentsPaging.isInitialLoading }
        val comments = vm.state.value.videos.items[0].commentCount
        vm.onEvent(VideoPlayerUiEvent.UpdateCommentDraft("再来一局"))
        vm.onEvent(VideoPlayerUiEvent.SubmitComment)
        awaitMain({ vm.state.value.commentsPaging }) { vm.state.value.comments.any { it.content == "再来一局" } }
        // Posting raises the video's commentCount by exactly one.
        assertEquals(comments + 1, vm.state.value.videos.items[0].commentCount)
        // A draft of 310 characters is cut to 300.
        vm.onEvent(VideoPlayerUiEvent.UpdateCommentDraft("好".repeat(310)))
        assertEquals(300, vm.state.value.commentDraft.length)
    }

    @Test
    fun aDoubleTapOnLikeAndFavouriteTogglesEachOnce() {
        runBlocking { signIn(server, storage) }
        val vm = VideoPlayerViewModel(repos.dataRepository, repos.shareRepository, repos.trackRepository, repos.configRepository, "", "V3", VideoPlayerFeedMode.Single, "", "")
        vm.onEvent(VideoPlayerUiEvent.Enter)
        awaitMain { vm.state.value.videos.items.isNotEmpty() }
        val before = vm.state.value.videos.items[0]
        val content = server.store.contents.getValue("V3")
        // The server's counts are read straight from its store before any tap.
        val (likes, favourites) = content.like to content.fav
        // Two quick toggles of each: the state shows one flip of each, and the server counts rise
        // by one, so the second tap of each pair does not reach the server.
        repeat(2) { vm.onEvent(VideoPlayerUiEvent.ToggleContentLike); vm.onEvent(VideoPlayerUiEvent.ToggleFavorite) }
        assertEquals(!before.isLiked to !before.isFavorited, vm.state.value.videos.items[0].let { it.isLiked to it.isFavorited })
        awaitMain { !vm.state.value.likeInProgress && !vm.state.value.favoriteInProgress }
        assertEquals(likes + 1 to favourites + 1, content.like to content.fav)
    }

    @Test
    fun aLikeAnsweredAfterASwipeStaysOnItsVideo() {
        runBlocking { signIn(server, storage) }
        val vm = VideoPlayerViewModel(repos.dataRepository, repos.shareRepository, repos.trackRepository, repos.configRepository, "", "V3", VideoPlayerFeedMode.FeedByContent, "", "")
        // FeedByContent on V3 loads five videos; effects are collected before Enter.
        val effects = collect(vm.effects)
        vm.onEvent(VideoPlayerUiEvent.Enter)
        awaitMain { vm.state.value.videos.items.size == 5 }
        val next = vm.state.value.videos.items[1]
        vm.onEvent(VideoPlayerUiEvent.ToggleContentLike)
        // Switches to video 1 before the like's reply arrives.
        vm.onEvent(VideoPlayerUiEvent.SwitchVideo(1))
        awaitMain { VideoPlayerUiEffect.ShowToastRes(R.string.news_like_success) in effects }
        assertTrue(vm.state.value.videos.items[0].isLiked)
        // The like stays on video 0, and video 1's like flag and count are untouched.
        assertEquals(next.isLiked to next.likeCount, vm.state.value.videos.items[1].let { it.isLiked to it.likeCount })
    }

    @Test
    fun newsFeedOpensBannersFiltersByCategoryAndTypeAndKeepsTheDismissedPopupAway() {
        val vm = feed()
        val effects = collect(vm.effects)
        // The banner list, the ops banners and the popup together must be AD1 to AD4 in that
        // order.
        val banners = vm.bannerState.value.items + vm.opsBannerState.value.items + listOfNotNull(vm.popupAd.value)
        assertEquals(listOf("AD1", "AD2", "AD3", "AD4"), banners.map { it.id })
        banners.forEach { vm.onEvent(NewsUiEvent.BannerClicked(it.id)) }
        awaitMain { effects.count { it is NewsUiEffect.OpenPage } == banners.size }
        // What DefaultPageManager opens for each: a match, an article, a web page, the browser.
        val opened = effects.filterIsInstance<NewsUiEffect.OpenPage>().map { it.request.resolve().let { r -> ((r as? PageOpenRequestResolution.InApp)?.page ?: r)::class.simpleName } }
        assertEquals(listOf("MatchDetail", "NewsDetail", "WebView", "ExternalBrowser"), opened)
        // After the popup is dismissed, a refresh must not bring it back.
        vm.onEvent(NewsUiEvent.DismissPopupAd)
        vm.onEvent(NewsUiEvent.Refresh)
        awaitMain { !vm.bannerState.value.isLoading && vm.pages.value[0]?.isRefreshing == false }
        assertNull(vm.popupAd.value)
        vm.onEvent(NewsUiEvent.CategorySelected(2))
        awaitMain { vm.pages.value[2]?.items.orEmpty().isNotEmpty() }
        // Category index 2 holds only N3 and N5.
        assertEquals(listOf("N3", "N5"), vm.pages.value.getValue(2).items.map { it.id })
        vm.onEvent(NewsUiEvent.ContentTypeSelected(1))
        // Content type 1 reloads the categories, with V1 at index 1, and category 0 then lists
        // only items of contentType 1.
        awaitMain { vm.categories.value.getOrNull(1)?.categoryId == "V1" && vm.pages.value[0]?.items.orEmpty().isNotEmpty() }
        assertTrue(vm.pages.value.getValue(0).items.all { it.contentType == 1 })
    }

    @Test
    fun articleShareIsRecordedWithTheServer() {
        val vm = detail("N3")
        val shares = vm.state.value.detail!!.shareCount
        // Reports the share as the screen does; the server's count for N3 rises by one, and a
        // refresh then shows the new count.
        reportShare(vm, "N3", "copy_link", "success")
        awaitMain { server.store.contents.getValue("N3").share == shares + 1 }
        vm.onRefresh("N3")
        awaitMain { vm.state.value.detail?.shareCount == shares + 1 }
    }

    @Test
    fun aReadArticleIsSentWhenThePageClosesAndShowsInViewHistory() {
        runBlocking { signIn(server, storage) }
        val store = ViewModelStore()
        detail("N3", store)
        // Clearing the store clears the view model, and that is when the read is sent; the poll
        // reloads the first history page of ten until N3 appears.
        store.clear()
        awaitMain { runBlocking { repos.dataRepository.loadViewedNewsPage(1, 10) }.value().items.any { it.id == "N3" } }
    }

    @Test
    fun ownCommentIsDeletedFromTheArticle() {
        // The profile is loaded so that currentUserId is known when comments are compared.
        runBlocking { signIn(server, storage); repos.dataRepository.loadUserProfile() }
        val vm = detail("N1")
        vm.onCommentDraftChanged("删掉这条")
        vm.onPostComment()
        awaitMain { vm.state.value.comments.any { it.content == "删掉这条" } }
        val count = vm.state.value.detail!!.commentCount
        // Deletes another user's comment first; the end state still has only the own comment gone
        // and commentCount down by one, leaving a single comment.
        vm.onDeleteComment(vm.state.value.comments.first { it.userId != vm.currentUserId() }.id)
        vm.onDeleteComment(vm.state.value.comments.first { it.content == "删掉这条" }.id)
        awaitMain { vm.state.value.comments.none { it.content == "删掉这条" } && vm.state.value.detail!!.commentCount == count - 1 }
        assertEquals(1, vm.state.value.comments.size)
    }

    @Test
    fun highlightReplayListFiltersByPlatformAndOpensAMatch() {
        val vm = HighlightReplayViewModel(repos.matchRepository)
        val effects = collect(vm.effects)
        vm.onEvent(HighlightReplayUiEvent.Enter)
        awaitMain { vm.state.value.platforms.isNotEmpty() && vm.state.value.list.items.isNotEmpty() && !vm.state.value.list.isInitialLoading }
        assertEquals("全部", vm.state.value.platforms[0].name)
        val all = vm.state.value.list.items.map { it.id }
        vm.onEvent(HighlightReplayUiEvent.PlatformSelected(1))
        awaitMain { vm.state.value.list.isEmptySuccess }
        vm.onEvent(HighlightReplayUiEvent.PlatformSelected(2))
        awaitMain { vm.state.value.list.items.isNotEmpty() && !vm.state.value.list.isRefreshing }
        assertEquals(all, vm.state.value.list.items.map { it.id })
        vm.onEvent(HighlightReplayUiEvent.ItemClicked(all[0]))
        awaitMain { HighlightReplayUiEffect.OpenMatchDetail(all[0]) in effects }
    }

    @Test
    fun videoFeedPagesThroughAndRecordsAShare() {
        runBlocking { signIn(server, storage) }
        val news = feed()
        news.onEvent(NewsUiEvent.ContentTypeSelected(1))
        awaitMain { news.categories.value.getOrNull(2)?.categoryId == "V2" }
        news.onEvent(NewsUiEvent.CategorySelected(2))
        awaitMain { news.pages.value[2]?.items?.map { it.id } == listOf("V3", "V4") }
        assertEquals(listOf("05:00", "04:20"), news.pages.value.getValue(2).items.map { it.duration })
        VideoListHolder.contentIds = news.pages.value.getValue(2)
        VideoListHolder.categoryId = "V2"
        VideoListHolder.canLoadMore = true
        VideoListHolder.initialIndex = 0
        val vm = VideoPlayerViewModel(repos.dataRepository, repos.shareRepository, repos.trackRepository, repos.configRepository, "", "", VideoPlayerFeedMode.Single, "", "")
        vm.onEvent(VideoPlayerUiEvent.Enter)
        awaitMain { vm.state.value.videos.items.size == 5 }
        assertEquals(listOf("V3", "V4"), vm.state.value.videos.items.take(2).map { it.id })
        vm.onEvent(VideoPlayerUiEvent.SwitchVideo(2))
        assertEquals(vm.state.value.videos.items[2].id, vm.state.value.contentId)
        val shares = vm.state.value.videos.items[2].shareCount
        vm.onEvent(VideoPlayerUiEvent.Share)
        awaitMain { vm.state.value.videos.items[2].shareCount == shares + 1 && !vm.state.value.shareInProgress }
        assertEquals(shares + 1, server.store.contents.getValue(vm.state.value.contentId).share)
    }

    @Test
    fun commentDraftIsCutAt300AndAMutedUserCannotPost() {
        runBlocking { signIn(server, storage) }
        // Marks the user with this mobile as muted in the server's store, then reloads the profile
        // so the app sees the change.
        server.store.users.values.first { it.mobile == "13800000001" }.muted = true
        runBlocking { repos.dataRepository.loadUserProfile() }
        val vm = detail("N3")
        val effects = collect(vm.effects)
        // 301 characters are cut to 300, and the too-long toast is the first effect.
        vm.onCommentDraftChanged("好".repeat(301))
        assertEquals(300, vm.state.value.commentDraft.length)
        // Posting is refused with the muted toast, and no comment for N3 reaches the server.
        vm.onPostComment()
        awaitMain { NewsDetailUiEffect.ShowToastRes(R.string.news_comment_reply_muted) in effects }
        assertEquals(NewsDetailUiEffect.ShowToastRes(R.string.news_comment_reply_too_long), effects.first())
        assertTrue(server.store.comments.values.none { it.contentId == "N3" })
    }

    @Test
    fun feedCursorPagesOnPastEqualTimesWithoutRepeats() {
        val base = server.store.contents.getValue("N4").o
        (10..21).forEach { server.store.contents["X$it"] = Content(base.merge("contentId" to "X$it", "publishTime" to base.s("publishTime"))) }
        val vm = feed()
        // Loads more until the end is reached, waiting after each request for more items or the
        // end.
        while (!vm.pages.value.getValue(0).isEndReached) {
            val size = vm.pages.value.getValue(0).items.size
            vm.onEvent(NewsUiEvent.LoadMore)
            awaitMain { vm.pages.value.getValue(0).let { it.items.size > size || it.isEndReached } }
        }
        val ids = vm.pages.value.getValue(0).items.map { it.id }
        // Eighteen ids in all across the pages, with no repeats.
        assertEquals(18, ids.size)
        assertEquals(ids.toSet().size, ids.size)
        vm.onEvent(NewsUiEvent.Refresh)
        // A refresh goes back to a first page of ten that matches the first ten seen before.
        awaitMain { vm.pages.value.getValue(0).let { !it.isRefreshing && it.items.size == 10 } }
        assertEquals(ids.take(10), vm.pages.value.getValue(0).items.map { it.id })
    }

    @Test
    fun videoFeedModesSeedAndPageTheirOwnLists() {
        runBlocking { signIn(server, storage) }
        // Builds a player for a mode, a starting id and an optional playerName and source, and
        // enters it.
        fun player(mode: VideoPlayerFeedMode, id: String, playerName: String = "", source: String = "") =
            VideoPlayerViewModel(repos.dataRepository, repos.shareRepository, repos.trackRepository, repos.configRepository, "", id, mode, playerName, source)
                .also { it.onEvent(VideoPlayerUiEvent.Enter) }
        val single = player(VideoPlayerFeedMode.Single, "V3")
        awaitMain { single.state.value.videos.items.isNotEmpty() }
        // Single mode does not page, so straight after LoadMoreVideos the list is still only V3.
        single.onEvent(VideoPlayerUiEvent.LoadMoreVideos)
        assertEquals(listOf("V3"), single.state.value.videos.items.map { it.id })
        val byContent = player(VideoPlayerFeedMode.FeedByContent, "V3")
        awaitMain { byContent.state.value.videos.items.size == 5 && byContent.state.value.feedTabs.isNotEmpty() }
        assertEquals("V3", byContent.state.value.videos.items[0].id)
        // PlayerVideos for 台球小编 starts at V3 and lists no id twice.
        val ofPlayer = player(VideoPlayerFeedMode.PlayerVideos, "V3", playerName = "台球小编")
        awaitMain { ofPlayer.state.value.videos.items.size > 1 }
        assertEquals("V3", ofPlayer.state.value.videos.items[0].id)
        assertEquals(ofPlayer.state.value.videos.items.size, ofPlayer.state.value.videos.items.map { it.id }.toSet().size)
        // Favourites V4 and V2 on the server, so FavoriteAndHistory with source favorite lists
        // exactly two and sits on V4.
        runBlocking { repos.dataRepository.toggleNewsFavorite("V4"); repos.dataRepository.toggleNewsFavorite("V2") }
        val favourites = player(VideoPlayerFeedMode.FavoriteAndHistory, "V4", source = "favorite")
        awaitMain { favourites.state.value.videos.items.size == 2 }
        assertEquals("V4", favourites.state.value.videos.items[favourites.state.value.currentIndex].id)
    }

    @Test
    fun contentHtmlSplitsAtMediaPlaceholders() {
        val media = RichTextMedia("m1", 2, "https://cdn.example/v.mp4")
        // The matched [media:m1] marker becomes a video segment carrying that media between two
        // text segments; the unknown [media:nope] marker adds no segment.
        val segments = parseContentSegments("<p>开球</p><p>[media:m1]</p><p>收杆</p>[media:nope]", listOf(media))
        assertEquals(listOf("text", "video", "text"), segments.map { it.contentType })
        assertEquals(media, (segments[1] as NewsContentSegment.Media).media)
    }

    @Test
    fun anArticleAnsweredWithoutItsDetailShowsAnError() {
        // Passes every call to the real repository except loadNewsDetail, which succeeds with
        // null.
        val empty = object : DataRepository by repos.dataRepository {
            override suspend fun loadNewsDetail(newsId: String): AppResult<NewsDetail?> = AppResult.Success(null)
        }
        // Built with the three-argument constructor; a null detail must end loading with
        // AppError.Unknown.
        val vm = NewsDetailViewModel(empty, repos.shareRepository, repos.reportRepository)
        vm.onEnter("N1")
        awaitMain({ vm.state.value }) { !vm.state.value.loading }
        assertEquals(AppError.Unknown, vm.state.value.error)
    }
}
