/*
 * Drives the app's launch end to end under Robolectric, through the manifest's BilliardApplication
 * and MainActivity. Each test launches MainActivity in an ActivityScenario, reads and taps the
 * Compose screen through Phone, and asserts on the UI, on started intents, on stored decisions or
 * on recorded analytics and process kills. One StubServer serves the whole class, and tests change
 * its answers by registering handlers on its store before they start the activity. The order per
 * test is fixed: wait for StartupGate to succeed and restore the seed configs, run the test, then
 * close the scenario and wipe storage.
 */
package com.brivirio.billiard

import android.content.Intent
import android.os.Process
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.storage.AppStorageService
import com.brivirio.billiard.feature.auth.ui.activity.AuthActivity
import com.brivirio.billiard.feature.mine.ui.activity.MineSubActivity
import com.brivirio.billiard.launcher.Phone
import com.brivirio.billiard.startup.StartupGate
import com.brivirio.billiard.startup.StartupGateState
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import stubserver.Biz
import stubserver.Content
import stubserver.StubServer
import stubserver.merge
import stubserver.objs
import stubserver.s

/** The app's start through the real Application (from the manifest) and MainActivity against stubs/server: one test per job, then the rules. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * An empty rule owns no activity; the composition that phone reads comes from the scenario
     * that start launches.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val phone = Phone(compose)
    /**
     * Read through the class-wide server on every access, so it only works once startServer has
     * run.
     */
    private val store get() = server.store
    /**
     * Null until start or a test launches an activity; uninstall closes whatever is set.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun freshInstall() {
        // The other test classes in this document force a plain Application; this class needs the
        // manifest's one, and fails fast otherwise.
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is BilliardApplication)
        // Polls up to 10 s in 100 ms steps, so every test begins with a finished gate.
        until { StartupGate.state.value == StartupGateState.Success }
        // Handlers persist on the shared store, so this undoes any failing or versions(...)
        // handler that an earlier test left for config/listConfigs.
        store.get("config/listConfigs") { store.seed["configs"] }
    }

    @After
    fun uninstall() {
        // The activity is closed before storage is wiped, so no screen writes into storage after
        // it has been cleared.
        scenario?.close(); phone.settle(300)
        wipeStorage() // the next test's Application reads it at its start
    }

    @Test
    fun startShowsTheSplashAndTheGateRetries() {
        // Kept so the real repository can be put back once the failure has been seen.
        val auth = RepositoryProvider.authRepository
        // With no auth repository installed, ensureToken fails and the gate leaves Success, so the
        // splash shows "重试" instead of the consent dialog.
        installedAuth(null)
        runBlocking { StartupGate.ensureToken() }
        start()
        sees("应用标志"); sees("重试"); assertFalse(phone.shows("个人信息保护指引"))
        // Restoring the repository before tapping "重试" lets the second gate run succeed and reach
        // the consent dialog.
        installedAuth(auth)
        tap("重试")
        sees("个人信息保护指引")
    }

    @Test
    fun privacyConsentOpensBothAgreementsAndAcceptRecordsTheDecision() {
        start()
        // Each link is tapped inside the "欢迎使用" paragraph, and the started MineSubActivity must
        // carry the matching extra_agreement_tab, e.g. "《隐私政策》" gives PRIVACY_POLICY.
        for ((link, tab) in listOf("《用户协议》" to "USER_AGREEMENT", "《隐私政策》" to "PRIVACY_POLICY")) {
            tapText("欢迎使用", link)
            assertEquals(tab, started(MineSubActivity::class.java).getStringExtra("extra_agreement_tab"))
        }
        tap("同意")
        // Accepting is persisted in privacyConsentStore, and onboarding ("跳过") follows.
        assertEquals(PrivacyConsentDecision.Accepted, RepositoryProvider.privacyConsentStore!!.decision())
        sees("跳过")
    }

    @Test
    fun configGateRetriesExitsAndForcesTheUpdate() {
        // Consent is marked up front so the config gate is the first thing that blocks.
        RepositoryProvider.privacyConsentStore!!.markAccepted()
        // Every config request now fails, so the gate shows "加载失败".
        store.get("config/listConfigs") { throw Biz(500, "down") }
        start()
        sees("加载失败"); tap("退出应用")
        scenario!!.onActivity { assertTrue(it.isFinishing) }
        // The failing handler stays registered, so the relaunch fails again.
        restart()
        sees("加载失败")
        // Swaps the failing handler for the seed configs with a minVersion of 9.0.0, above the
        // installed version, so the retry succeeds but forces the update.
        versions("minVersion" to mapOf("version" to "9.0.0", "promptContent" to "请升级到 9.0"))
        tap("重试")
        sees("请升级到 9.0"); tap("立即更新")
        // started(null) expects an implicit intent with no component, here the market URI.
        assertEquals("market://details?id=com.brivirio.taiqiu", started(null).dataString)
    }

    @Test
    fun onboardingSkipsStepsThroughAndIsRemembered() {
        RepositoryProvider.privacyConsentStore!!.markAccepted()
        start(); tap("跳过"); sees("我的")
        // With only 1 s settled the splash is still up, then 1.5 s more passes the 2.5 s mark, and
        // the stored completion skips onboarding.
        restart(1000) // the splash stays 2.5 s
        assertFalse(phone.shows("我的")); phone.settle(1500)
        assertFalse(phone.shows("跳过")); sees("我的")
        // Dropping the stored flag brings back the three onboarding pages ending in "立即体验".
        RepositoryProvider.storageService!!.remove("key_onboarding_completed")
        restart()
        sees("赛事直播"); tap("下一步"); sees("最新资讯"); tap("下一步"); sees("专业数据"); tap("立即体验")
        sees("我的"); assertFalse(phone.shows("立即体验"))
    }

    @Test
    fun tabsPassTheConsentAndLoginGatesAndRefreshOnASecondTap() {
        // "仅浏览" leaves consent undecided, so the 比赛 tab sends the user to AuthActivity until
        // markAccepted.
        home(accept = false)
        val newsTabIcon = hasContentDescription("资讯") and hasAnyAncestor(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
        compose.onNode(newsTabIcon, useUnmergedTree = true).assertHeightIsEqualTo(24.dp) // an icon's size, whatever the art's pixels
        tab("比赛"); started(AuthActivity::class.java)
        RepositoryProvider.privacyConsentStore!!.markAccepted()
        tab("比赛"); sees("赛程")
        tab("数据"); sees("tournament_thumbnail_E1")
        tab("我的"); tap("登录/注册"); started(AuthActivity::class.java)
        tab("资讯")
        // Adds N99 as a copy of N1 with a later publishTime and isTop 0; it is edited under the
        // store's monitor, the same lock the finally block uses.
        synchronized(store) { store.contents["N99"] = Content(store.contents.getValue("N1").o.merge("contentId" to "N99", "title" to "刚刚发布的资讯", "isTop" to 0, "publishTime" to "2099-01-01 00:00:00")) }
        try {
            // The loaded list does not pick up the new item by itself; only the second tap on the
            // selected 资讯 tab refreshes it into view.
            assertTrue(runCatching { phone.scrollTo("刚刚发布的资讯") }.isFailure)
            tab("资讯"); phone.scrollTo("刚刚发布的资讯")
        } finally { synchronized(store) { store.contents.remove("N99") } }
    }

    @Test
    fun aReturnIntentsTabGivesWayToTheChosenTabOnRecreation() {
        home(); scenario?.close()
        // The return intent asks for the Mine tab on a fresh launch.
        scenario = ActivityScenario.launch(MainActivity.createReturnIntent(ApplicationProvider.getApplicationContext(), MainTabDestination.Mine))
        phone.settle(3000)
        tabNode("我的").assertIsSelected()
        // After the user chooses 数据, recreation must keep 数据 rather than reapply the intent's
        // Mine.
        tab("数据"); scenario!!.recreate(); phone.settle(3000)
        tabNode("数据").assertIsSelected()
    }

    @Test
    fun trackedPagesAndClicksReachTheAnalyticsSdk() {
        // Cleared so that only this test's events are checked.
        MobclickAgent.events().clear()
        home()
        tab("数据")
        // Switching from news to data must record the tab_click with target_id=data, the end of
        // news_home and the start of data_home; containsAll ignores order and extra events.
        assertTrue(MobclickAgent.events().toString(), MobclickAgent.events().containsAll(listOf(
            "event tab_click {page=news_home, source=bottom_navigation, target_id=data}", "page_end news_home", "page_start data_home")))
    }

    @Test
    fun backOnAnotherTabReturnsToNewsAndTwiceOnNewsExits() {
        home()
        // Back on a tab other than news first returns to news without the exit hint.
        tab("数据"); back()
        tabNode("资讯").assertIsSelected()
        // On news, the first back only shows the hint toast; the second one kills the process,
        // which ShadowProcess records.
        back(); assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        back(); assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun weakUpdatePromptsOnceAndBadgesAboutUntilSeen() {
        home(update = "立即更新") // the seed offers 2.4.0 over the installed 2.3.0
        assertEquals("market://details?id=com.brivirio.taiqiu", started(null).dataString)
        restart() // updating is no skip: asked again
        // "以后再说" is remembered, but the about entry keeps its dot until that page is opened.
        tap("以后再说"); assertFalse(phone.shows("发现新版本 2.4.0"))
        tab("我的"); phone.scrollTo("关于我们"); sees("mine_about_update_dot")
        tap("关于我们"); started(MineSubActivity::class.java)
        assertFalse(phone.shows("mine_about_update_dot"))
        // After the about page was opened, neither the dialog nor the dot comes back on relaunch.
        restart()
        assertFalse(phone.shows("发现新版本 2.4.0"))
        tab("我的"); phone.scrollTo("关于我们"); assertFalse(phone.shows("mine_about_update_dot"))
    }

    @Test
    fun updatesCompareWithTheInstalledVersion() {
        // Offering exactly the installed 2.3.0 must give neither a dialog nor the dot.
        versions("weakUpdateVersions" to mapOf("version" to "2.3.0", "promptContent" to ""))
        home(update = null) // the server offers 2.3.0, the version installed
        assertFalse(phone.shows("发现新版本"))
        tab("我的"); phone.scrollTo("关于我们"); assertFalse(phone.shows("mine_about_update_dot"))
        // versions rebuilds from the seed, so this drops the weak-update override and only lists
        // 2.3.0 as a forced version.
        versions("forceUpdateVersions" to mapOf("versions" to listOf("2.3.0"), "promptContent" to "此版本需更新"))
        restart(); sees("此版本需更新")
    }

    @Test
    fun backExitsOnlyWithinTwoSecondsOfTheHintOnNews() {
        home()
        // The second back comes 2.5 s after the hint, outside the 2 s window, so it shows a new
        // hint instead of exiting.
        back(); phone.settle(2500); back() // too late: a new hint
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        // Leaving news clears the pending hint, so this back only shows a fresh one and the next
        // back exits.
        tab("数据", 300); tab("资讯", 300); back() // leaving News dropped the hint
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        back(); assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /**
     * The default 3000 ms settles past the splash; a storage-downgrade notice, if it shows, is
     * dismissed with "确定" so tests see the screen behind it.
     */
    private fun start(ms: Long = 3000) {
        scenario = ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java))
        phone.settle(ms)
        if (phone.shows("存储降级提示")) tap("确定")
    }

    /** The activity the app asked to start last (Robolectric records it and starts nothing). */
    private fun started(type: Class<*>?): Intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        .also { assertEquals(type?.name, it?.component?.className) }

    private fun restart(ms: Long = 3000) { scenario?.close(); start(ms) }

    /** Through consent (accepted, or browse only), a skipped onboarding and the seed's update dialog ([update] tapped) to the News tab. */
    private fun home(accept: Boolean = true, update: String? = "以后再说") {
        // Passing update = null skips the dialog tap, for tests where no update is offered.
        start(); tap(if (accept) "同意" else "仅浏览"); tap("跳过"); update?.let(::tap); sees("我的")
    }

    /**
     * Every call starts from the seed, merging the given keys into versionControl's configValue
     * only, so overrides never stack across calls; e.g. versions("minVersion" to …) replaces just
     * minVersion.
     */
    private fun versions(vararg set: Pair<String, Any?>) = store.get("config/listConfigs") {
        store.seed.objs("configs").map { if (it.s("configKey") == "versionControl") it.merge("configValue" to (it["configValue"] as JsonObject).merge(*set)) else it }
    }

    /**
     * Waits for the key, failing with a dump of the screen, then clicks and settles 800 ms.
     */
    private fun tap(key: String) { assertTrue("$key not on\n${phone.screen()}", phone.await(key)); phone.find(key).performClick(); phone.settle(800) }

    private fun sees(key: String) = assertTrue("$key not on\n${phone.screen()}", phone.await(key))

    /**
     * Requiring Role.Tab keeps a page text such as "我的" from matching in place of the bottom tab.
     */
    private fun tabNode(label: String) = compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    private fun tab(label: String, ms: Long = 1500) { tabNode(label).performClick(); phone.settle(ms) }

    /**
     * Goes through the top activity's back dispatcher, so the app's own back callbacks handle it.
     */
    private fun back() { phone.onTop { (it as ComponentActivity).onBackPressedDispatcher.onBackPressed() }; phone.settle(500) }

    /** Taps [part] inside the text that holds [text], where it is laid out. */
    private fun tapText(text: String, part: String) {
        val node = phone.find(text)
        // GetTextLayoutResult fills the list passed to it, and the first result is the node's
        // layout.
        val layout = ArrayList<TextLayoutResult>().also { node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it) }[0]
        // Takes the character one past the start of part, e.g. the first character after "《", so
        // the click lands inside the link span and not on its edge.
        val box = layout.getBoundingBox(layout.layoutInput.text.indexOf(part) + 1)
        node.performTouchInput { click(box.center) }
        phone.settle(800)
    }

    /** The gate's failure when startup installed no auth repository. */
    private fun installedAuth(auth: Any?) = RepositoryProvider::class.java.getDeclaredField("authRepository").run { isAccessible = true; set(null, auth) }

    /**
     * With 10_000 ms this checks up to 100 times; the final assert re-checks, so a timeout fails
     * the test.
     */
    private fun until(ms: Long = 10_000, done: () -> Boolean) {
        var left = ms
        while (!done() && left > 0) { phone.settle(100); left -= 100 }
        assertTrue(done())
    }

    companion object {
        /**
         * Set once in startServer and shared by every test in the class.
         */
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // Port 0 takes any free port, and its baseUrl is set as a system property before any
            // test's Application is created.
            server = StubServer(0).start()
            System.setProperty("billiard.baseUrl", server.baseUrl)
            System.setProperty("billiard.wechatAppId", "local")
            System.setProperty("billiard.umengAppKey", "local")
            // Also empties storage before the first test, since storage may hold data from earlier
            // runs in the same process.
            wipeStorage()
        }

        /** The app's storage outlives each test's Application (a static): a fresh install starts with it empty. */
        private fun wipeStorage() = runCatching { AppStorageService.clearAll() }

        @AfterClass @JvmStatic
        fun stopServer() { server.stop(); System.clearProperty("billiard.umengAppKey") }
    }
}
