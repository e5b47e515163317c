package com.brivirio.billiard.feature.news

import android.app.Application
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.RepositoryBindings
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.RichTextMedia
import com.brivirio.billiard.core.data.signIn
import com.brivirio.billiard.feature.news.ui.vm.CommentSortType
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiEvent
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentViewModel
import com.brivirio.billiard.feature.news.ui.vm.NewsContentSegment
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel
import com.brivirio.billiard.feature.news.ui.vm.NewsUiEvent
import com.brivirio.billiard.feature.news.ui.vm.NewsViewModel
import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchStatus
import com.brivirio.billiard.feature.news.ui.vm.VideoListHolder
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerFeedMode
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import com.brivirio.billiard.feature.news.ui.vm.parseContentSegments
import com.brivirio.billiard.core.data.repository.ReportReason
import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyUiEvent
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyViewModel
import com.brivirio.billiard.feature.news.ui.vm.ReportUiEffect
import com.brivirio.billiard.feature.news.ui.vm.ReportViewModel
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
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()
    private val repos: RepositoryBindings =
        RepositoryBindingsFactory.create(baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage)

    @After
    fun stop() = server.stop()

    /** Runs the main looper until [done] holds (view models resume there after network calls). */
    private fun awaitMain(state: () -> Any? = { null }, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        error("condition not reached: ${state()}")
    }

    private fun feed() = NewsViewModel(repos.dataRepository, repos.adRepository, repos.matchRepository).also {
        it.onEvent(NewsUiEvent.Enter)
        awaitMain {
            it.pages.value[0]?.items.orEmpty().isNotEmpty() && it.categories.value.isNotEmpty() &&
                it.recommendedMatchState.value.hasLoaded && it.bannerState.value.hasLoaded
        }
    }

    @Test
    fun newsFeedPagesByCursorAndBooksARecommendedMatch() {
        runBlocking { signIn(server, storage) }
        val vm = feed()
        val first = vm.pages.value.getValue(0).items.map { it.id }
        vm.onEvent(NewsUiEvent.LoadMore)
        awaitMain { vm.pages.value.getValue(0).items.size > first.size || vm.pages.value.getValue(0).isEndReached }
        assertEquals(first, vm.pages.value.getValue(0).items.take(first.size).map { it.id })
        val match = vm.recommendedMatchState.value.items.first { it.status == RecommendedMatchStatus.Upcoming }
        vm.onEvent(NewsUiEvent.ReservationClicked(match.id))
        vm.onEvent(NewsUiEvent.SubscribeHintConfirmed)
        awaitMain { vm.recommendedMatchState.value.items.first { it.id == match.id }.let { it.reserved != match.reserved && !it.reservationSubmitting } }
    }

    @Test
    fun articleDetailLoadsContentAndTogglesFavourite() {
        runBlocking { signIn(server, storage) }
        val article = feed().pages.value.getValue(0).items.first { it.contentType != 1 }
        val vm = NewsDetailViewModel(repos.dataRepository, repos.shareRepository, repos.reportRepository, repos.trackRepository, repos.configRepository)
        vm.onEnter(article.id)
        awaitMain { vm.state.value.detail != null && vm.state.value.contentSegments.isNotEmpty() }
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
        awaitMain { vm.state.value.pageNum >= 1 && !vm.state.value.isInitialLoading }
        vm.onEvent(NewsCommentUiEvent.DraftChanged("这一杆漂亮"))
        vm.onEvent(NewsCommentUiEvent.Submit)
        awaitMain { vm.state.value.items.any { it.content == "这一杆漂亮" } }
        vm.onEvent(NewsCommentUiEvent.SortChanged(CommentSortType.HOTTEST))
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
        comments.onEvent(NewsCommentUiEvent.DraftChanged("楼主说得对"))
        awaitMain { comments.state.value.pageNum >= 1 }
        comments.onEvent(NewsCommentUiEvent.Submit)
        awaitMain { comments.state.value.items.any { it.content == "楼主说得对" } }
        val root = comments.state.value.items.first { it.content == "楼主说得对" }
        val replies = CommentReplyViewModel(repos.dataRepository)
        replies.onEvent(CommentReplyUiEvent.Enter(root.id, root.source))
        awaitMain { replies.state.value.pageNum >= 1 }
        replies.onEvent(CommentReplyUiEvent.DraftChanged("同意"))
        replies.onEvent(CommentReplyUiEvent.Submit(newsId))
        awaitMain { replies.state.value.items.any { it.content == "同意" } }

        val report = ReportViewModel(repos.reportRepository)
        val effects = mutableListOf<ReportUiEffect>()
        CoroutineScope(Dispatchers.Main.immediate).launch { report.effects.collect { effects += it } }
        report.onEnter(newsId, ReportTargetType.News)
        report.onSubmit(ReportReason.Advertising, "")
        awaitMain { ReportUiEffect.ReportSuccess in effects }

    }

    @Test
    fun videoFeedOpensFromTheNewsListAndPagesOn() {
        runBlocking { signIn(server, storage) }
        val list = feed().pages.value.getValue(0)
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
        awaitMain { vm.state.value.commentsPaging.pageNum >= 1 && !vm.state.value.commentsPaging.isInitialLoading }
        val comments = vm.state.value.videos.items[0].commentCount
        vm.onEvent(VideoPlayerUiEvent.UpdateCommentDraft("再来一局"))
        vm.onEvent(VideoPlayerUiEvent.SubmitComment)
        awaitMain({ vm.state.value.commentsPaging }) { vm.state.value.comments.any { it.content == "再来一局" } }
        assertEquals(comments + 1, vm.state.value.videos.items[0].commentCount)
        vm.onEvent(VideoPlayerUiEvent.UpdateCommentDraft("好".repeat(310)))
        assertEquals(300, vm.state.value.commentDraft.length)
    }

    @Test
    fun contentHtmlSplitsAtMediaPlaceholders() {
        val media = RichTextMedia("m1", 2, "https://cdn.example/v.mp4")
        val segments = parseContentSegments("<p>开球</p><p>[media:m1]</p><p>收杆</p>[media:nope]", listOf(media))
        assertEquals(listOf("text", "video", "text"), segments.map { it.contentType })
        assertEquals(media, (segments[1] as NewsContentSegment.Media).media)
    }
}
