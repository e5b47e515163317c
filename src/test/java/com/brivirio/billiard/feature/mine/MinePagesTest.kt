/*
 * Drives the Mine pages end to end under Robolectric. A StubServer is started once for the class,
 * and its address is handed to the application through system properties. Each test then either
 * composes mineScreen inside a bare ComponentActivity or launches MineSubActivity on an intent. A
 * tap goes through tap, which waits for a node matched by text or test tag, and startedBy then
 * reads the intent that tap produced from the shadow activity, so the next page opens with exactly
 * what the app built. Only one ActivityScenario is held in shown at a time, and state kept behind
 * RepositoryProvider carries over between tests, so each test sets the login and flags it depends
 * on.
 */
package com.brivirio.billiard.feature.mine

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.value
import com.brivirio.billiard.core.domain.model.AppFontSize
import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.auth.ui.activity.AccountDeletionActivity
import com.brivirio.billiard.feature.auth.ui.activity.AuthActivity
import com.brivirio.billiard.feature.mine.api.AgreementPolicyDeepLink
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab
import com.brivirio.billiard.feature.mine.ui.activity.AgreementPolicyActivity
import com.brivirio.billiard.feature.mine.ui.activity.MineSubActivity
import com.brivirio.billiard.feature.mine.ui.screen.mineScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/**
 * Mine pages as the app opens them: the real application (Hilt, startup tasks) pointed at the backend stand-in,
 * the Mine tab as the shell composes it, and MineSubActivity on the intents its entries and pages build.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp") // tall enough for the whole Mine tab
class MinePagesTest {
    /**
     * An empty rule, because every activity here comes from ActivityScenario rather than from the
     * rule; node lookups and waits still go through it.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use reads the current application context that intents and repositories
     * are built on.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    companion object {
        // Shared by every test in the class; the address the app uses is whatever server.baseUrl
        // reports once start has run.
        private lateinit var server: StubServer

        // Before the application starts, so its environment reads them (the stand-in's address, and a WeChat id as ./start sets).
        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer(0).start()
            System.setProperty("billiard.baseUrl", server.baseUrl)
            System.setProperty("billiard.wechatAppId", "local")
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            // Both properties are cleared so that a later test class in the same JVM does not read
            // the address of a server that has stopped.
            System.clearProperty("billiard.baseUrl")
            System.clearProperty("billiard.wechatAppId")
            server.stop()
        }
    }

    /**
     * The one scenario left open, or null before the first open in a test; open replaces it and
     * closePage closes it.
     */
    private var shown: ActivityScenario<Activity>? = null

    /** Opens the page on [intent]; the one before closes, as only its intent is needed from here on. */
    private fun open(intent: Intent): Activity {
        // It is lateinit because onActivity assigns it inside a callback, which runs before launch
        // hands back the scenario, so the return reads a set value.
        lateinit var activity: Activity
        shown?.close()
        shown = ActivityScenario.launch<Activity>(intent).onActivity { activity = it }
        // Lets the composition started in onCreate settle before callers look for nodes.
        compose.waitForIdle()
        return activity
    }

    /**
     * Closes only the newest scenario; the earlier ones were already closed by open as it replaced
     * them.
     */
    @After
    fun closePage() { shown?.close() }

    /**
     * Opens MineSubActivity the way a Mine entry does, on the intent that createIntent builds for
     * that type.
     */
    private fun open(type: MineEntryType) = open(MineSubActivity.createIntent(app, type))

    /** The Mine tab as BilliardApp composes it, login gate included. */
    private fun mineTab(): Activity {
        // Registers ComponentActivity with the shadow package manager so ActivityScenario can
        // resolve an intent for it; addActivityIfNotPresent leaves an existing entry as it is.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // The cast holds because the intent names ComponentActivity, and setContent needs that
        // type.
        val activity = open(Intent(app, ComponentActivity::class.java)) as ComponentActivity
        activity.setContent {
            BilliardTheme {
                // Same repositories and gate as the shell; onRequireLogin hands the pending action
                // to LoginGate with this activity, which is how a guest's tap ends up starting
                // AuthActivity.
                mineScreen(RepositoryProvider.mineRepository, RepositoryProvider.dataRepository, onRequireLogin = { action ->
                    LoginGate.requireLogin(activity, action)
                })
            }
        }
        compose.waitForIdle()
        return activity
    }

    private fun tap(textOrTag: String) {
        // Matches a node by its visible text or by its test tag, so callers can pass either; the
        // unmerged tree is searched so text inside a merged clickable row is still found.
        val nodes = { compose.onAllNodes(hasText(textOrTag) or hasTestTag(textOrTag), useUnmergedTree = true) }
        // Waits up to 20 seconds because content may arrive from the server after composition;
        // when several nodes match, the first is clicked.
        compose.waitUntil(20_000) { nodes().fetchSemanticsNodes().isNotEmpty() }
        nodes()[0].performClick()
        compose.waitForIdle()
    }

    /** What [activity] started on the tap, as the intent the next screen is opened with. */
    private fun startedBy(activity: Activity, textOrTag: String): Intent {
        tap(textOrTag)
        // Takes a started intent from the shadow's record, so each call uses up one; a tap that
        // launched nothing fails here with the label in the message.
        return checkNotNull(shadowOf(activity).nextStartedActivity) { "$textOrTag started nothing" }
    }

    /** Replies land on the main looper, which waiting on a toast alone does not run. */
    private fun awaitToast(text: String) = compose.waitUntil(20_000) {
        // Idles the main looper on every poll so the work that shows the toast actually runs.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.showedToast(text)
    }

    /**
     * Logs in through the real auth repository: it asks for an SMS code and sends back the
     * testCode field of that reply. runBlocking keeps the session stored before the test goes on.
     */
    private fun signIn(mobile: String) = runBlocking {
        // Runs main-looper work that is already queued before the blocking calls hold this thread.
        shadowOf(Looper.getMainLooper()).idle()
        val auth = RepositoryProvider.authRepository!!
        auth.login(mobile, auth.getSmsCode(mobile).value().testCode).value()
    }

    /**
     * Reads the type extra of a MineSubActivity intent; callers compare it with enum names, so the
     * extra holds MineEntryType.name.
     */
    private fun mineType(intent: Intent) = intent.getStringExtra("extra_type")

    @Test
    fun mineTabSendsAGuestToLoginForPersonalEntriesAndASignedInUserToThePage() {
        RepositoryProvider.privacyConsentStore!!.markAccepted() // the gate asks for login only once consent is decided
        runBlocking { RepositoryProvider.mineRepository.logout() } // a guest, whatever an earlier test left stored
        val tab = mineTab()
        // Waits for the 游客 header so the first tap is made while logged out.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("游客")).fetchSemanticsNodes().isNotEmpty() }
        // As a guest, the personal entry starts AuthActivity instead of the page.
        assertEquals(AuthActivity::class.java.name, startedBy(tab, "浏览记录").component?.className)
        signIn("13800000033")
        // The same tab, not reopened, now starts the page with type History after the login.
        assertEquals(MineEntryType.History.name, mineType(startedBy(tab, "浏览记录")))
    }

    @Test
    fun settingsFromTheMineTabSetsTheFontSizeAndClearsTheCache() {
        // Writes a 2048-byte file under cacheDir/images so clearing the cache has something to
        // remove; the last assertion checks that it is gone.
        val cached = java.io.File(app.cacheDir, "images/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        val settings = startedBy(mineTab(), "设置")
        assertEquals(MineEntryType.Settings.name, mineType(settings))
        open(settings)
        // Opens the font size row and picks 大; the repository must report LARGE straight away.
        tap("settings_row_font_size")
        tap("大")
        assertEquals(AppFontSize.LARGE, RepositoryProvider.mineRepository.fontSize)
        tap("settings_row_clear_cache")
        // Confirms the dialog; the toast marks that clearing has finished, and after it the file
        // must no longer exist.
        tap("确定")
        awaitToast("缓存已清除")
        assertFalse(cached.exists())
    }

    @Test
    fun matchSettingsOpenFromSettingsAndHideEndedScores() {
        // Starts from the Settings page opened directly, not from the tab.
        val match = startedBy(open(MineEntryType.Settings), "settings_row_match")
        assertEquals(MineEntryType.MatchSettings.name, mineType(match))
        open(match)
        // Read first because its stored value may carry over from an earlier test; the switch must
        // flip whatever the value was.
        val hidden = RepositoryProvider.mineRepository.isHideEndedMatchScoreEnabled
        tap("match_settings_hide_score_switch")
        assertEquals(!hidden, RepositoryProvider.mineRepository.isHideEndedMatchScoreEnabled)
    }

    @Test
    fun privacyPageListsPermissionsAndReadingPageSetsTheFontSize() {
        open(MineEntryType.Privacy)
        compose.onNodeWithText("相机权限").assertExists()
        open(MineEntryType.Reading)
        // The Reading page writes the same fontSize setting that Settings does.
        tap("小")
        assertEquals(AppFontSize.SMALL, RepositoryProvider.mineRepository.fontSize)
    }

    @Test
    fun agreementOpensFromTheMineEntryAndFromItsLink() {
        val agreement = startedBy(mineTab(), "协议与政策")
        assertEquals(MineEntryType.Agreement.name, mineType(agreement))
        open(agreement)
        // When opened from the Mine entry, the page selects the 用户协议 tab.
        compose.onNodeWithText("用户协议").assertIsSelected()
        // One handler takes the link: the activity the manifest names for it, on the tab the link names.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(AgreementPolicyDeepLink.uri(AgreementPolicyTab.PRIVACY_POLICY))).setPackage(app.packageName)
        // Limited to the app's own package, so the query tests the manifest filter: exactly one
        // activity, AgreementPolicyActivity, must match.
        val handlers = app.packageManager.queryIntentActivities(link, 0).map { it.activityInfo.name }
        assertEquals(listOf(AgreementPolicyActivity::class.java.name), handlers)
        open(link)
        compose.onNodeWithText("隐私政策").assertIsSelected()
    }

    @Test
    fun inviteBannerOpensInviteThatCopiesTheLinkAndReportsWechatMissing() {
        signIn("13800000031")
        runBlocking { RepositoryProvider.configRepository.loadConfigs().value() } // the shell loads them at start
        val invite = startedBy(mineTab(), "去邀请")
        assertEquals(MineEntryType.Invite.name, mineType(invite))
        val page = open(invite)
        tap("复制链接")
        awaitToast("复制成功")
        // Reads the copied text back from the clipboard service of the invite page.
        val clip = page.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The link must start with the server's base URL and contain invite; the clip itself is
        // the failure message.
        assertTrue(clip, clip.startsWith(server.baseUrl) && "invite" in clip)
        tap("微信好友")
        // With no WeChat app installed on the Robolectric device, sharing to 微信好友 reports this
        // through a toast.
        awaitToast("未安装微信")
    }

    @Test
    fun accountDeletionOpensFromSettingsAccountManagement() {
        signIn("13800000032")
        // Settings opened directly, with a user signed in, leads to account management through its
        // row.
        val account = startedBy(open(MineEntryType.Settings), "settings_row_account")
        assertEquals(MineEntryType.AccountManagement.name, mineType(account))
        val deletion = startedBy(open(account), "account_row_deletion")
        // The deletion row starts AccountDeletionActivity, outside MineSubActivity.
        assertEquals(AccountDeletionActivity::class.java.name, deletion.component?.className)
    }
}
