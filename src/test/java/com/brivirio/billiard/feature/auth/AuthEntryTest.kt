/*
 * Runs login flows end to end under Robolectric with the real application. The backend is a
 * StubServer started once for the class, whose URL and WeChat app id reach the app through system
 * properties. Each test clears stored credentials, accepts the privacy policy, and opens
 * AuthActivity or a plain host activity through Robolectric controllers. It then waits on view
 * model state, the latest toast, started intents or Compose nodes. The flows covered are carrier
 * one-tap login and its fallback, a WeChat answer delivered through WXEntryActivity, the login
 * gate, a forced logout after the server drops the session, and opening account deletion.
 */
package com.brivirio.billiard.feature.auth

import android.app.Application
import com.brivirio.billiard.core.data.awaitUntil
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.value
import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.feature.auth.api.AuthEntryProvider
import com.brivirio.billiard.feature.auth.ui.activity.AccountDeletionActivity
import com.brivirio.billiard.feature.auth.ui.activity.AuthActivity
import com.brivirio.billiard.feature.auth.ui.vm.AuthUiEvent
import com.brivirio.billiard.feature.auth.ui.vm.AuthViewModel
import com.brivirio.taiqiu.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Login as the app itself starts it: BilliardApplication (Hilt, startup tasks) against the backend stand-in and the SDK stand-ins. */
@RunWith(AndroidJUnit4::class)
class AuthEntryTest {
    /**
     * The empty rule starts no activity of its own; it finds the Compose content of whichever
     * activities the tests build.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    companion object {
        // Shared by every test, so user records made by earlier tests stay in its store.
        private lateinit var server: StubServer

        @JvmStatic @BeforeClass
        fun startServer() {
            // Port 0 lets the system pick a free port, which baseUrl then reports.
            server = StubServer(0).start()
            // Set in BeforeClass, so they are in place before any test creates the application.
            System.setProperty("billiard.baseUrl", server.baseUrl)
            System.setProperty("billiard.wechatAppId", "local")
        }

        @JvmStatic @AfterClass
        fun stopServer() {
            server.stop()
            // The one-tap phone property is cleared as well, in case a test left it set.
            listOf("billiard.baseUrl", "billiard.wechatAppId", "stub.jverify.phone").forEach(System::clearProperty)
        }
    }

    /** The startup tasks run on the main looper; then the user accepts the privacy policy. */
    @Before
    fun startUp() {
        // Settling first lets startup finish, so the stores read with !! below exist.
        settle()
        // The storage singleton keeps the first test's preferences: start each test signed out.
        RepositoryProvider.storageService!!.clearAll()
        // Every test starts with the privacy policy already accepted.
        RepositoryProvider.privacyConsentStore!!.markAccepted()
    }


    /** Lets the main looper run what the SDK stand-ins and the server answers queued. */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    /**
     * Every activity a test builds is kept here so the After hook can tear it down.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /**
     * Activities outlive a Robolectric test: close them, so their collectors don't take the next test's WeChat answers,
     * and run what that queued, or Compose's main dispatcher waits forever on a message the next test's looper lost.
     */
    @After
    fun closeActivities() {
        // Pause, stop and destroy must go in this order from the resumed state.
        controllers.forEach { it.pause().stop().destroy() }
        settle()
    }

    private fun openLogin(intent: Intent = AuthActivity.createIntent(app)): Pair<AuthActivity, AuthViewModel> {
        // setup runs the activity through to resumed; the view model comes from the activity's own
        // store, so it is the instance the screen uses.
        val activity = Robolectric.buildActivity(AuthActivity::class.java, intent).also { controllers += it }.setup().get()
        return activity to ViewModelProvider(activity)[AuthViewModel::class.java]
    }

    /** Some other screen of the app, on top. */
    private fun host(): ComponentActivity {
        // ComponentActivity isn't in the manifest, so it is registered before being built.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        return Robolectric.buildActivity(ComponentActivity::class.java).also { controllers += it }.setup().get()
    }

    /**
     * Loads the current user's profile from the server and fails the test if there is none.
     */
    private fun profile() = runBlocking { RepositoryProvider.dataRepository.loadUserProfile().value()!! }

    @Test
    fun oneTapTakesTheCarrierTokenAndWithoutACarrierFallsBackToPhoneLogin() {
        // Without a carrier number, one-tap ends at once: no loading or active flow, the screen
        // stays open, and the phone login title shows.
        val (plain, phoneVm) = openLogin()
        settle()
        assertFalse(phoneVm.state.value.oneTapLoginLoading || phoneVm.state.value.oneTapFlowActive)
        assertFalse(plain.isFinishing)
        compose.onNodeWithText(app.getString(R.string.auth_phone_login_title)).assertExists()

        // With a carrier number, one-tap signs in with it: the complete-profile sheet opens
        // without the user card, and the server profile carries that number.
        System.setProperty("stub.jverify.phone", "13800000021")
        try {
            val (activity, vm) = openLogin()
            awaitUntil { vm.state.value.showWechatCompleteProfile }
            assertFalse(vm.state.value.completeProfileShowUserCard)
            assertEquals("13800000021", profile().mobile)
            compose.onNodeWithText(app.getString(R.string.auth_wechat_complete_enter)).performClick()
            awaitUntil { activity.isFinishing }
        } finally {
            // Cleared in finally so a failed assertion doesn't leave one-tap able to sign in for
            // later tests.
            System.clearProperty("stub.jverify.phone")
        }
    }

    @Test
    fun wechatAnswerToWXEntryActivitySignsInAndTheProfileSheetTakesTheInviteCode() {
        val (activity, vm) = openLogin()
        settle()
        vm.onEvent(AuthUiEvent.AgreementAcceptedChanged(true))
        vm.onEvent(AuthUiEvent.WechatLoginClicked)
        // WeChat can't be launched here (the tap reaches the SDK, which reports it missing); its answer is handed in below.
        awaitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.auth_wechat_not_installed) }

        // WeChat answers the way its own SDK sends: to the entry activity, with the checksum of the sending package.
        val resp = SendAuth.Resp().apply { code = "wx-code-31"; state = "billiard_wechat_login" }
        // A context that reports WeChat's package name, so the message appears to come from
        // WeChat.
        val wechat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        // The send is expected to succeed by starting an activity in this app; that intent is read
        // back from the shadow application below.
        assertTrue(MMessageActV2.send(wechat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            bundle = Bundle().also(resp::toBundle).apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        }))
        val answer = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, answer.component!!.className)
        // Running the entry activity with that intent delivers the code; the view model then shows
        // the profile sheet, this time with the user card.
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()

        awaitUntil { vm.state.value.showWechatCompleteProfile }
        assertTrue(vm.state.value.completeProfileShowUserCard)
        assertEquals(profile().nickname, vm.state.value.wechatProfileNickname)
        // The invite code is typed with spaces around it; the server record is expected to hold it
        // trimmed.
        vm.onEvent(AuthUiEvent.InviteCodeChanged(" INV31 "))
        compose.onNodeWithText(app.getString(R.string.auth_wechat_complete_enter)).performClick()
        awaitUntil { activity.isFinishing }
        // single fails unless exactly one stored user has a WeChat code, which is the one this
        // test created.
        assertEquals("wx-code-31", server.store.users.values.single { it.wechat.isNotEmpty() }.wechat)
        assertEquals("INV31", server.store.users.values.single { it.wechat == "wx-code-31" }.inviteCode)
    }

    @Test
    fun loginGateAndALostSessionOpenTheLoginScreen() {
        RepositoryProvider.onboardingStore!!.markCompleted()
        val host = host()
        var ran = false
        // Signed out, the gate returns false, skips the action and starts AuthActivity from the
        // host.
        assertFalse(LoginGate.requireLogin(host) { ran = true })
        assertFalse(ran)
        assertEquals(AuthActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Signed in, then the server drops the session: the refresh fails, the app says so over the screen on top, then opens login.
        runBlocking { RepositoryProvider.authRepository!!.run { login("13800000041", getSmsCode("13800000041").value().testCode).value() } }
        synchronized(server.store) { server.store.sessions.clear() }
        // This call meets the dropped session, so the forced-logout notice appears over the host.
        runBlocking { RepositoryProvider.dataRepository.loadUserProfile() }
        awaitUntil { compose.onAllNodesWithText(app.getString(R.string.auth_forced_logout_title)).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(RepositoryProvider.authRepository!!.isAuthenticated())
        compose.onNodeWithText(app.getString(R.string.auth_got_it)).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, opened.component!!.className)
        // Robolectric records started intents without launching them, so the one from the notice
        // is built here by hand.
        val (activity, vm) = openLogin(opened)
        settle()
        assertFalse(vm.state.value.oneTapFlowActive || activity.isFinishing)
        compose.onNodeWithText(app.getString(R.string.auth_phone_login_title)).assertExists()
        // Its sheet and scrim lie over the screen that asked for login.
        assertTrue(activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).getBoolean(0, false))
    }

    @Test
    fun theForcedLogoutNoticeComesBackWhenItsScreenIsRecreated() {
        RepositoryProvider.onboardingStore!!.markCompleted()
        host()
        runBlocking { RepositoryProvider.authRepository!!.run { login("13800000042", getSmsCode("13800000042").value().testCode).value() } }
        synchronized(server.store) { server.store.sessions.clear() }
        runBlocking { RepositoryProvider.dataRepository.loadUserProfile() }
        val notice = { compose.onAllNodesWithText(app.getString(R.string.auth_forced_logout_title)).fetchSemanticsNodes().isNotEmpty() }
        awaitUntil(notice)
        // Recreating the host rebuilds its screen; the notice has to appear again before it can be
        // dismissed.
        controllers.last().recreate()
        awaitUntil(notice)
        compose.onNodeWithText(app.getString(R.string.auth_got_it)).performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun accountDeletionOpensFromTheAuthEntryForTheSignedInUser() {
        // Signs in first, as deletion is opened for the signed-in user.
        runBlocking { RepositoryProvider.authRepository!!.run { login("13900000001", getSmsCode("13900000001").value().testCode).value() } }
        AuthEntryProvider.require().openAccountDeletion(host())
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AccountDeletionActivity::class.java.name, opened.component!!.className)
        // Built through a tracked controller so the After hook destroys it.
        Robolectric.buildActivity(AccountDeletionActivity::class.java, opened).also { controllers += it }.setup()
        compose.onNodeWithText(app.getString(R.string.mine_account_deletion_next)).assertExists()
    }
}
