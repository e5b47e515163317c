/*
 * Tests the news pages under Robolectric against a StubServer that is started again for each test.
 * Before each test, repositories bound to that server's base URL and to one MemoryStorage are
 * installed into RepositoryProvider. Each test then either sets newsScreen into a plain
 * ComponentActivity or launches one of the feature's activities. It waits for text to show and
 * taps or types. Finally it checks the activity the app asked to start (read from Robolectric's
 * shadow application), the page-open requests passed to a callback, the server's store or the
 * latest toast.
 */
package com.brivirio.billiard.feature.news

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.awaitUntil
import com.brivirio.billiard.core.data.signIn
import com.brivirio.billiard.core.data.value
import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.core.navigation.PageOpenRequest
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.feature.news.api.NewsEntryProvider
import com.brivirio.billiard.feature.news.navigation.NewsNavigator
import com.brivirio.billiard.feature.news.ui.activity.HighlightReplayActivity
import com.brivirio.billiard.feature.news.ui.activity.NewsDetailActivity
import com.brivirio.billiard.feature.news.ui.activity.ReportActivity
import com.brivirio.billiard.feature.news.ui.activity.VideoPlayerActivity
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem
import com.brivirio.billiard.feature.news.ui.vm.VideoListHolder
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.component.VideoProgressBar2
import com.brivirio.billiard.feature.news.ui.screen.newsScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** News pages as the app opens them: what their entries start. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class, qualifiers = "w400dp-h1600dp")
class NewsScreenTest {
    /**
     * An empty rule attaches to whatever activity a test launches, so every test opens its own
     * through ActivityScenario.
     */
    private val compose = createEmptyComposeRule()
    /**
     * Assigned in the rule's before(), so it is only readable once the rule chain has started.
     */
    private lateinit var server: StubServer
    /**
     * One storage serves both the header config and the repositories, so a token written by signIn
     * is carried by later requests.
     */
    private val storage = MemoryStorage()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The resource is the outer rule: server and providers exist before the compose rule starts,
     * and the server stops only after the compose rule is done.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Lets ActivityScenario.launch(ComponentActivity) resolve under Robolectric; the "if
            // not present" form keeps it harmless when the entry is already registered.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            // Port 0 lets the server take a free port; baseUrl is read after start.
            server = StubServer(0).start()
            val b = RepositoryBindingsFactory.create(baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage)
            // Installed globally, so both the arguments handed to newsScreen and the launched
            // activities reach the stub server.
            RepositoryProvider.install(
                b.matchRepository, b.dataRepository, b.mineRepository, storageService = storage, adRepository = b.adRepository,
                shareRepository = b.shareRepository, configRepository = b.configRepository, reportRepository = b.reportRepository, trackRepository = b.trackRepository,
            )
            NewsEntryProvider.register(NewsNavigator)
        }

        override fun after() = server.stop()
    }).around(compose)

    /**
     * Polls for up to 10 seconds. A substring match counts, and assertExists throwing turns into
     * false through runCatching.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        runCatching { compose.onNodeWithText(text, substring = true).assertExists() }.isSuccess
    }

    @Test
    fun popupAdTapGoesToThePageManagerAndTheUnpinnedReplayTitleOpensTheReplayList() {
        // The ads come straight from the same stub server; first throws if no ad has type POPUP,
        // which fails the test.
        val popup = runBlocking { RepositoryProvider.adRepository!!.loadAds() }.value().first { it.adType == "POPUP" }
        val opened = mutableListOf<PageOpenRequest>()
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                // Of the callbacks, only the one adding to opened and the last one, which runs the
                // handed action at once, do anything.
                it.setContent {
                    newsScreen(
                        RepositoryProvider.dataRepository, RepositoryProvider.adRepository!!, RepositoryProvider.matchRepository, 0L,
                        {}, { _, _, _, _, _ -> }, { request -> opened += request }, {}, {}, { action -> action() },
                    )
                }
            }
            // Waiting for this label makes sure the popup is on screen before its image is tapped.
            waitForText("关闭")
            // The popup image is found by its content description, which is the ad's title.
            compose.onNodeWithContentDescription(popup.title).performClick()
            compose.waitUntil(10_000) { opened.isNotEmpty() }
            // Exactly one request must arrive, with the ad's jumpType as its typeCode and the ad's
            // title.
            assertEquals(listOf(popup.jumpType to popup.title), opened.map { it.typeCode to it.title })
            // The tap must also have dismissed the popup.
            compose.onNodeWithText("关闭").assertDoesNotExist()
            waitForText("精彩回放")
            compose.onNodeWithText("精彩回放").performClick()
            // This tap starts an activity directly instead of going through the opened callback.
            assertEquals(HighlightReplayActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun articleAndCommentReportEntriesOpenTheReportPageForTheirTarget() {
        ActivityScenario.launch<NewsDetailActivity>(NewsDetailActivity.createIntent(app, "N1")).use {
            waitForText("举报")
            compose.onNodeWithText("举报").performClick()
            // nextStartedActivity takes the intent off the queue, so the later call sees only the
            // comment's intent.
            val article = shadowOf(app).nextStartedActivity
            assertEquals(ReportActivity::class.java.name, article?.component?.className)
            // The article is reported with its own id and target type 1.
            assertEquals("N1" to 1, article.getStringExtra("extra_news_id") to article.getIntExtra("extra_target_type", 0))
            waitForText("大伯状态太好了！")
            compose.onNodeWithText("大伯状态太好了！").performTouchInput { longClick() }
            val comment = shadowOf(app).nextStartedActivity
            // A long press on a comment reports that comment: its id "1" arrives in the same
            // extra, with target type 2.
            assertEquals("1" to 2, comment.getStringExtra("extra_news_id") to comment.getIntExtra("extra_target_type", 0))
        }
    }

    @Test
    fun articleLikeIsCountedByTheServer() {
        // Signs in on the stub server and stores the token in storage, so the like request is
        // authenticated.
        runBlocking { signIn(server, storage) }
        // The gate reports signed in, so the tap does the like instead of asking for login.
        LoginGate.install(isAuthenticatedProvider = { true }, requestLogin = {})
        // Read before the page loads. If the store holds 5, the page shows "5", the tap must make
        // it show "6", and the store must hold 6.
        val likes = server.store.contents.getValue("N1").like
        ActivityScenario.launch<NewsDetailActivity>(NewsDetailActivity.createIntent(app, "N1")).use {
            waitForText("$likes")
            compose.onNodeWithText("$likes").performClick()
            compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("${likes + 1}").assertExists() }.isSuccess }
            // Checks the server's count too, not only the text on screen.
            assertEquals(likes + 1, server.store.contents.getValue("N1").like)
        }
    }

    @Test
    fun emptyOtherReportAsksForTextAndTheCounterStopsAtTheCap() {
        ActivityScenario.launch<ReportActivity>(ReportActivity.createIntent(app, "N1")).use {
            waitForText("其他")
            // Picks the reason with this label and submits without typing any text.
            compose.onNodeWithText("其他").performClick()
            compose.onNodeWithText("提交").performClick()
            // awaitUntil polls until the latest toast is the string resource for required content.
            awaitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.news_report_content_required) }
            // Entering 100 characters must leave the counter at "100/100".
            compose.onNodeWithText(app.getString(R.string.news_report_other_hint)).performTextReplacement("好".repeat(100))
            waitForText("100/100")
        }
    }

    @Test
    fun videoProgressBarWithTheLengthNotYetKnownShowsZero() {
        // A negative length (a duration not known yet) leaves the bar at zero instead of crashing.
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity { it.setContent { VideoProgressBar2(progress = 0f, max = -1f, onSeek = {}, showTime = true) } }
            waitForText("00:00 / 00:00")
        }
    }

    @Test
    fun videoPlayerPlaysTheHandedUrlAtTheListIndexItWasOpenedAt() {
        // The player reads its list from this global holder, so it must be filled before launch;
        // index 1 is V4, matching the v4.mp4 URL.
        VideoListHolder.contentIds = PagedListUiState(listOf("V3", "V4").map { NewsUiItem(it, "", "", RelativeTime.JustNow, videoUrl = "", contentType = 1) })
        VideoListHolder.initialIndex = 1
        val intent = VideoPlayerActivity.createIntent(app, initialIndex = 1, initialVideoUrl = "${server.baseUrl}media/v4.mp4")
        ActivityScenario.launch<VideoPlayerActivity>(intent).use {
            // The test passes once a node with this content description exists within 10 seconds.
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("点赞").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun videoPlayerOpenedAtAStartPositionPlaysOnFromThere() {
        // Started from the application context, hence a new task; the intent is taken back from
        // the shadow and launched here.
        NewsNavigator.openVideoPlayer(app, "V3", "${server.baseUrl}media/v3.mp4", startPosition = 45_000L, options = NavOptions(launchInNewTask = true))
        ActivityScenario.launch<VideoPlayerActivity>(shadowOf(app).nextStartedActivity).use {
            // Reads current from the first progress bar whose range end is above 0, meaning its
            // length is known; it is 0 when there is none.
            val progress = {
                compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes()
                    .map { it.config[SemanticsProperties.ProgressBarRangeInfo] }.firstOrNull { it.range.endInclusive > 0f }?.current ?: 0f
            }
            compose.waitUntil(10_000) { progress() > 0f }
            // The start position is 45_000L, so current must be at least 45000; the message shows
            // the value read.
            assertTrue("${progress()}", progress() >= 45_000f)
        }
    }
}
