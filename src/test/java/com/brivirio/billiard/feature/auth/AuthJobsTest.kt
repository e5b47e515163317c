/*
 * Drives the login and account-deletion view models end to end over the repositories that
 * RepositoryBindingsFactory builds against a StubServer. RepositoryProvider gets them in install()
 * before every test. Events go in through onEvent and replies come back asynchronously, so
 * awaitUntil polls either state or the effect list that effectsOf fills until the expected outcome
 * appears. Time-based behaviour, such as the SMS countdown and the wait before a deletion confirm
 * takes effect, is moved forward by idling Robolectric's main looper. The testCode field of a code
 * reply supplies the code a user would read, so logins succeed without real messages.
 */
package com.brivirio.billiard.feature.auth

import android.app.Application
import com.brivirio.billiard.core.data.awaitUntil
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.PrivacyConsentStore
import com.brivirio.billiard.core.data.repository.RealAuthRepository
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownScene
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore
import com.brivirio.billiard.core.data.value
import com.brivirio.billiard.core.network.factory.RetrofitAuthApiServiceFactory
import com.brivirio.billiard.core.network.interceptor.HeaderConfig
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.mvi.UiEffect
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionStep
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionUiEffect
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionUiEvent
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionViewModel
import com.brivirio.billiard.feature.auth.ui.vm.AuthUiEffect
import com.brivirio.billiard.feature.auth.ui.vm.AuthUiEvent
import com.brivirio.billiard.feature.auth.ui.vm.AuthViewModel
import com.brivirio.billiard.feature.auth.ui.vm.MOBILE_REGEX
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Login and account deletion view models on the repositories and stores the app installs, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class AuthJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own running
     * server, stopped in stop(), and no seeded or changed server state carries over.
     */
    private val server = StubServer(0).start()
    /**
     * Shared by headers(storage), the repositories and both stores, so what one of them writes the
     * others read within the same test.
     */
    private val storage = MemoryStorage()
    /**
     * A getter rather than a stored value, so it always resolves to what install() put into the
     * provider; the !! fails at once if install has not run.
     */
    private val auth get() = RepositoryProvider.authRepository!!
    private val consent get() = RepositoryProvider.privacyConsentStore!!

    @Before
    fun install() {
        // Runs before every test, because the provider is process-wide and the view models and the
        // auth and consent getters all read from it.
        val b = RepositoryBindingsFactory.create(
            baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage,
        )
        // The consent store, the cooldown store and the auth repository are installed here;
        // authViewModel and the deletion view models take them back from the provider.
        RepositoryProvider.install(
            b.matchRepository, b.dataRepository, b.mineRepository, storageService = storage, privacyConsentStore = PrivacyConsentStore(storage),
            smsCodeCooldownStore = SmsCodeCooldownStore(storage), authRepository = b.authRepository,
        )
    }

    @After
    fun stop() = server.stop()

    /** As Hilt builds it: RepositoryModule hands on what RepositoryProvider holds. */
    private fun authViewModel() = AuthViewModel(auth, consent, RepositoryProvider.dataRepository, RepositoryProvider.smsCodeCooldownStore)

    /**
     * Requests a fresh login code for the number and returns the testCode from the reply; each
     * call asks the server for a new code.
     */
    private fun code(mobile: String) = runBlocking { auth.getSmsCode(mobile).value().testCode }

    /** Signs [mobile] in from another device. */
    private fun signInElsewhere(mobile: String, device: String) = runBlocking {
        // A second repository with its own device id and empty storage, so the server sees a
        // separate device and this test's storage and sign-in stay untouched.
        val other = RealAuthRepository(RetrofitAuthApiServiceFactory.create(server.baseUrl, false, HeaderConfig(deviceId = device)), MemoryStorage())
        // The code is fetched through the same repository that logs in, so code and device belong
        // together.
        other.login(mobile, other.getSmsCode(mobile).value().testCode).value()
    }


    /**
     * Advances the paused main looper by the given time and runs the delayed tasks that fall due,
     * such as countdown ticks; the countdown is read right after.
     */
    private fun passSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Returns a live list that keeps filling as the view model emits effects; tests inspect it
     * later, usually through awaitUntil.
     */
    private fun <F : UiEffect> effectsOf(vm: MviViewModel<*, *, F>): List<F> {
        val seen = mutableListOf<F>()
        // Main.immediate starts collecting at once on the main thread, so effects emitted by the
        // very next onEvent are not missed.
        CoroutineScope(Dispatchers.Main.immediate).launch { vm.effects.collect { seen += it } }
        return seen
    }

    @Test
    fun smsLoginAsksForConsentSendsACodeWithItsCooldownSignsInAndShowsTheDeviceLimit() {
        val vm = authViewModel()
        val effects = effectsOf(vm)
        // Spaces are stripped from the input, which leaves a valid eleven-digit number for the
        // request below.
        vm.onEvent(AuthUiEvent.PhoneChanged("138 0000 0009"))
        // With no consent decision recorded, asking for a code only opens the agreement dialog and
        // leaves the decision Unknown.
        vm.onEvent(AuthUiEvent.GetSmsCodeClicked)
        assertTrue(vm.state.value.showAgreementRequiredDialog)
        assertEquals(PrivacyConsentDecision.Unknown, consent.decision())
        // Confirming records Accepted and carries on with the held-back request; the code from the
        // reply ends up in smsCode.
        vm.onEvent(AuthUiEvent.AgreementRequiredDialogConfirmed)
        awaitUntil { vm.state.value.smsCode.length == 6 }
        assertEquals(PrivacyConsentDecision.Accepted, consent.decision())
        // A sent code starts a 60-second cooldown.
        assertEquals(60, vm.state.value.smsCountdownSeconds)
        // A second click during the cooldown sends nothing: one second later the countdown reads
        // 59, and exactly one code-sent toast exists.
        vm.onEvent(AuthUiEvent.GetSmsCodeClicked)
        passSeconds(1)
        assertEquals(59, vm.state.value.smsCountdownSeconds)
        assertEquals(1, effects.count { it == AuthUiEffect.ShowToast(R.string.auth_sms_code_sent) })
        vm.onEvent(AuthUiEvent.SmsLoginClicked)
        awaitUntil { AuthUiEffect.LoginSuccess in effects }
        // LoginSuccess coincides with the repository reporting an authenticated session.
        assertTrue(auth.isAuthenticated())

        // A number already signed in on three other devices: the server answers 10101.
        (1..3).forEach { signInElsewhere("13800000008", "other-$it") }
        val again = authViewModel()
        val refused = effectsOf(again)
        // Accepted up front, so the login goes straight to the server without a dialog.
        again.onEvent(AuthUiEvent.AgreementAcceptedChanged(true))
        again.onEvent(AuthUiEvent.PhoneChanged("13800000008"))
        // The valid code comes from the repository directly, so the refusal can only be about the
        // devices.
        again.onEvent(AuthUiEvent.SmsCodeChanged(code("13800000008")))
        again.onEvent(AuthUiEvent.SmsLoginClicked)
        awaitUntil { refused.isNotEmpty() }
        // The refusal yields the device-limit dialog alone, with no toast and no LoginSuccess.
        assertEquals(listOf<AuthUiEffect>(AuthUiEffect.ShowDeviceLimitDialog), refused)
    }

    @Test
    fun accountDeletionSendsTheCodeAppliesAndIsCancelled() {
        // The deletion screen works on the signed-in account, so the repository logs in first.
        runBlocking { auth.login("13900000001", code("13900000001")).value() }
        val vm = AccountDeletionViewModel(auth, RepositoryProvider.dataRepository, RepositoryProvider.smsCodeCooldownStore)
        val effects = effectsOf(vm)
        // The view model loads the account's deletion status when it is created; events are sent
        // only after that load ends.
        awaitUntil { !vm.state.value.loading }
        // With the agreement ticked, Next moves from the notice to mobile verification.
        vm.onEvent(AccountDeletionUiEvent.AgreementCheckedChange(true))
        vm.onEvent(AccountDeletionUiEvent.NextClicked)
        assertEquals(AccountDeletionStep.VerifyMobile, vm.state.value.step)
        vm.onEvent(AccountDeletionUiEvent.GetSmsCodeClicked)
        // The deletion code has its own 60-second countdown, which is set once the send succeeds.
        awaitUntil { vm.state.value.smsCountdownSeconds == 60 }
        // The text message the user reads: the server keeps the latest code.
        vm.onEvent(AccountDeletionUiEvent.SmsCodeChanged(runBlocking { auth.getSmsCodeByLoginUser().value().testCode }))
        // SubmitClicked asks for confirmation, but a ConfirmSubmit sent right away does not start
        // submitting.
        vm.onEvent(AccountDeletionUiEvent.SubmitClicked)
        vm.onEvent(AccountDeletionUiEvent.ConfirmSubmit)
        assertFalse(vm.state.value.submitting)
        // After five seconds of looper time the same confirm goes through and the step becomes
        // Submitted.
        passSeconds(5)
        vm.onEvent(AccountDeletionUiEvent.ConfirmSubmit)
        awaitUntil { vm.state.value.step == AccountDeletionStep.Submitted }
        // A fresh view model reads Submitted back from the server, so the status is not held only
        // in vm.
        val reopened = AccountDeletionViewModel(auth, RepositoryProvider.dataRepository, RepositoryProvider.smsCodeCooldownStore)
        awaitUntil { !reopened.state.value.loading }
        assertEquals(AccountDeletionStep.Submitted, reopened.state.value.step)

        // Cancelling the application through its dialog navigates back to account management.
        vm.onEvent(AccountDeletionUiEvent.OpenCancelDialog)
        vm.onEvent(AccountDeletionUiEvent.ConfirmCancelApplication)
        awaitUntil { AccountDeletionUiEffect.NavigateToAccountManagement in effects }
        // After cancelling, a new screen starts over at Notice.
        val after = AccountDeletionViewModel(auth, RepositoryProvider.dataRepository, RepositoryProvider.smsCodeCooldownStore)
        awaitUntil { !after.state.value.loading }
        assertEquals(AccountDeletionStep.Notice, after.state.value.step)
    }

    @Test
    fun mobileNumberIsElevenDigitsFromOneAndAnInvalidOneGetsNoCode() {
        // MOBILE_REGEX takes eleven digits starting with 1 and nothing else: a leading 2, ten or
        // twelve digits, a country prefix, a leading space or a letter all fail.
        listOf("13800000000", "19912345678").forEach { assertTrue(it, MOBILE_REGEX.matches(it)) }
        listOf("23800000000", "1380000000", "138000000001", "+8613800000000", " 13800000000", "1380000000a").forEach {
            assertFalse(it, MOBILE_REGEX.matches(it))
        }
        val vm = authViewModel()
        val effects = effectsOf(vm)
        vm.onEvent(AuthUiEvent.AgreementAcceptedChanged(true))
        // PhoneChanged keeps only digits and cuts them at eleven: "+86 138-0000-00001" gives
        // "86138000000", which starts with 8 and so fails the regex.
        vm.onEvent(AuthUiEvent.PhoneChanged("+86 138-0000-00001"))
        assertEquals("86138000000", vm.state.value.phoneNumber)
        vm.onEvent(AuthUiEvent.GetSmsCodeClicked)
        awaitUntil { effects.isNotEmpty() }
        // An invalid number yields only the invalid-phone toast.
        assertEquals(listOf<AuthUiEffect>(AuthUiEffect.ShowToast(R.string.auth_phone_invalid)), effects)
        // No code was sent, so no Login cooldown is left running.
        assertEquals(0, RepositoryProvider.smsCodeCooldownStore.remainingSeconds(SmsCodeCooldownScene.Login))
    }

    @Test
    fun cooldownsRoundUpExpireAndKeepEachSceneApart() {
        // The store reads the time in milliseconds from this lambda, so the test moves now by
        // hand.
        var now = 1_000_000L
        val store = SmsCodeCooldownStore(storage) { now }
        // start returns the full cooldown of 60 seconds.
        assertEquals(60, store.start(SmsCodeCooldownScene.Login))
        // 59.001 s after start, 0.999 s remain, which rounds up to 1 instead of down to 0.
        now += 59_001
        assertEquals(1, store.remainingSeconds(SmsCodeCooldownScene.Login))
        // Each scene has its own storage key, so AccountDeletion has no cooldown.
        assertEquals(0, store.remainingSeconds(SmsCodeCooldownScene.AccountDeletion))
        // The clock now stands 60.999 s before the start; the remainder would be 120.999 s but is
        // capped at 60.
        now -= 120_000
        assertEquals(60, store.remainingSeconds(SmsCodeCooldownScene.Login))
        // Now 139.001 s after the start: the cooldown is over, reads 0, and its storage key has
        // been removed.
        now += 200_000
        assertEquals(0, store.remainingSeconds(SmsCodeCooldownScene.Login))
        assertFalse(storage.values.containsKey(SmsCodeCooldownScene.Login.storageKey))

        // A login screen opened again during a cooldown resumes it and sends nothing.
        RepositoryProvider.smsCodeCooldownStore.start(SmsCodeCooldownScene.Login)
        // The new view model picks up the stored remainder, so its countdown shows 60 without any
        // request.
        val vm = authViewModel()
        val effects = effectsOf(vm)
        assertEquals(60, vm.state.value.smsCountdownSeconds)
        vm.onEvent(AuthUiEvent.AgreementAcceptedChanged(true))
        vm.onEvent(AuthUiEvent.PhoneChanged("13800000009"))
        // A click during the resumed cooldown sends nothing: there are no effects and smsCode
        // stays empty, while the countdown ticks to 59.
        vm.onEvent(AuthUiEvent.GetSmsCodeClicked)
        passSeconds(1)
        assertEquals(59, vm.state.value.smsCountdownSeconds)
        assertTrue(effects.isEmpty())
        assertEquals("", vm.state.value.smsCode)
    }

    @Test
    fun everyLoginWaitsForConsent() {
        val vm = authViewModel()
        val effects = effectsOf(vm)
        // Neither the automatic one-tap request nor a WeChat click goes ahead without consent;
        // afterwards the dialog is showing.
        vm.onEvent(AuthUiEvent.AutoOneTapLoginRequested)
        vm.onEvent(AuthUiEvent.WechatLoginClicked)
        assertTrue(vm.state.value.showAgreementRequiredDialog)
        // Dismissing closes the dialog without recording a decision.
        vm.onEvent(AuthUiEvent.AgreementRequiredDialogDismissed)
        vm.onEvent(AuthUiEvent.PhoneChanged("13800000009"))
        vm.onEvent(AuthUiEvent.SmsCodeChanged("123456"))
        // An SMS login with number and code filled in is held back the same way.
        vm.onEvent(AuthUiEvent.SmsLoginClicked)
        assertTrue(vm.state.value.showAgreementRequiredDialog)
        vm.onEvent(AuthUiEvent.AgreementRequiredDialogDismissed)
        // Runs the pending main-looper work, so any effect the events above queued would already
        // be in the list before it is checked for emptiness.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(effects.isEmpty())
        assertEquals(PrivacyConsentDecision.Unknown, consent.decision())

        // Ticking the box is consent: WeChat starts at once, and a later screen may start one-tap by itself.
        vm.onEvent(AuthUiEvent.AgreementAcceptedChanged(true))
        vm.onEvent(AuthUiEvent.WechatLoginClicked)
        awaitUntil { effects.isNotEmpty() }
        assertEquals(listOf<AuthUiEffect>(AuthUiEffect.StartWechatLogin), effects)
        // next reads the same consent store through the provider, so the acceptance recorded by
        // the tick is what lets its automatic request through.
        val next = authViewModel()
        val started = effectsOf(next)
        next.onEvent(AuthUiEvent.AutoOneTapLoginRequested)
        awaitUntil { started.isNotEmpty() }
        assertEquals(listOf<AuthUiEffect>(AuthUiEffect.StartOneTapLogin), started)
    }

    @Test
    fun aWrongCodeShowsTheServersWordsAndLeavesTheStepOpen() {
        val vm = authViewModel()
        val effects = effectsOf(vm)
        vm.onEvent(AuthUiEvent.AgreementAcceptedChanged(true))
        vm.onEvent(AuthUiEvent.PhoneChanged("13900000001"))
        // A real code is requested so the server holds one for this number, which makes the typed
        // 000000 a wrong code rather than a missing one.
        code("13900000001")
        vm.onEvent(AuthUiEvent.SmsCodeChanged("000000"))
        vm.onEvent(AuthUiEvent.SmsLoginClicked)
        awaitUntil { effects.isNotEmpty() }
        // The server's message text reaches the screen unchanged through ShowMessage.
        assertEquals(listOf<AuthUiEffect>(AuthUiEffect.ShowMessage("验证码错误")), effects)
        // After the failure, loading has ended and the user is still signed out.
        assertFalse(vm.state.value.smsLoginLoading || auth.isAuthenticated())

        // Signs in properly for the deletion part of the test.
        runBlocking { auth.login("13900000001", code("13900000001")).value() }
        val deletion = AccountDeletionViewModel(auth, RepositoryProvider.dataRepository, RepositoryProvider.smsCodeCooldownStore)
        val refused = effectsOf(deletion)
        awaitUntil { !deletion.state.value.loading }
        deletion.onEvent(AccountDeletionUiEvent.AgreementCheckedChange(true))
        deletion.onEvent(AccountDeletionUiEvent.NextClicked)
        deletion.onEvent(AccountDeletionUiEvent.GetSmsCodeClicked)
        // Waits for the effect the code request produces, so that the later count of two singles
        // out the submit's reply.
        awaitUntil { refused.isNotEmpty() }
        deletion.onEvent(AccountDeletionUiEvent.SmsCodeChanged("000000"))
        deletion.onEvent(AccountDeletionUiEvent.SubmitClicked)
        // Waits out the confirmation delay so that the confirm reaches the server.
        passSeconds(5)
        deletion.onEvent(AccountDeletionUiEvent.ConfirmSubmit)
        awaitUntil { refused.size == 2 }
        // The deletion screen carries the server's text in its toast's messageOverride.
        assertEquals("验证码错误", (refused.last() as AccountDeletionUiEffect.ShowToast).messageOverride)
        // The step stays at VerifyMobile, so the user can enter another code.
        assertEquals(AccountDeletionStep.VerifyMobile, deletion.state.value.step)
    }
}
