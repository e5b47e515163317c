package com.brivirio.billiard.feature.data

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.feature.data.ui.screen.dataScreen
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The Data tab: the tournament list loads from the server, and the ranking tab shows its type filters. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DataScreenTest {
    private val compose = createComposeRule()
    private lateinit var server: StubServer
    private val storage = MemoryStorage()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            server = StubServer(0).start()
            val b = RepositoryBindingsFactory.create(
                baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage,
            )
            RepositoryProvider.install(b.matchRepository, b.dataRepository, b.mineRepository, storageService = storage)
        }

        override fun after() = server.stop()
    }).around(compose)

    @Test
    fun dataTabListsTournamentsAndShowsTheRankingFilters() {
        compose.setContent { dataScreen(RepositoryProvider.dataRepository) }
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("tournament_thumbnail_E1", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("data_top_tab_player_ranking").performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodesWithTag("player_ranking_type_chip_ChineseEightBall", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
