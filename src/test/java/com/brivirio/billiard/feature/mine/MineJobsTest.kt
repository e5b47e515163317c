/*
 * Runs the Mine pages' view models end to end: each test builds real repository bindings against a
 * StubServer, installs them in RepositoryProvider, and then drives a view model only through
 * onEvent. JUnit makes a new instance per test, so each test gets its own server, MemoryStorage
 * and bindings. install runs before every test and stop after it. Tests that need a session call
 * signIn first, and seed server data through the repositories before the view model loads. Results
 * are observed by polling state or the list from effectsOf with awaitUntil.
 */
package com.brivirio.billiard.feature.mine

import android.app.Application
import com.brivirio.billiard.core.data.awaitUntil
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import android.os.Looper
import java.net.ServerSocket
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.ObjectStorageFileNameGenerator
import com.brivirio.billiard.core.data.repository.RealAuthRepository
import com.brivirio.billiard.core.network.factory.RetrofitAuthApiServiceFactory
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryTab
import com.brivirio.billiard.core.data.repository.RepositoryBindings
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.repository.TrackBizType
import com.brivirio.billiard.core.data.value
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.mine.avatar.AndroidAvatarImageStore
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsViewModel
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsTab
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsViewModel
import com.brivirio.billiard.feature.mine.ui.vm.ChangePhoneUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.ChangePhoneUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.ChangePhoneViewModel
import com.brivirio.billiard.feature.mine.ui.vm.AccountManagementUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.AccountManagementViewModel
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditViewModel
import com.brivirio.billiard.feature.mine.ui.vm.InstalledAppVersion
import com.brivirio.billiard.feature.mine.ui.vm.AboutUsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.AboutUsViewModel
import com.brivirio.billiard.feature.mine.ui.vm.LoginDevicesUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.LoginDevicesViewModel
import com.brivirio.billiard.feature.mine.ui.vm.MyBookingRemindersUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.MyBookingRemindersViewModel
import com.brivirio.billiard.feature.mine.ui.vm.MyFollowingUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.MyFollowingViewModel
import com.brivirio.billiard.feature.mine.ui.vm.PushSettingsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.PushSettingsViewModel
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryViewModel
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackRecordsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackRecordsViewModel
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackViewModel
import com.brivirio.billiard.feature.mine.ui.vm.HelpCenterUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.HelpCenterViewModel
import com.brivirio.billiard.feature.mine.ui.vm.MineUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.MineViewModel
import com.brivirio.billiard.feature.mine.ui.vm.SettingsUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.SettingsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.SettingsViewModel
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

/** Mine pages' view models on the repositories the app installs, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class MineJobsTest {
    // A fixed free port: the stand-in builds its presigned upload URLs from the port it was given.
    private val server = StubServer(ServerSocket(0).use { it.localPort }).start()
    /**
     * One store is passed both to headers and to the bindings and provider, so all of them share
     * whatever signIn saves here.
     */
    private val storage = MemoryStorage()
    /**
     * Assigned in install, which runs before each test body; signIn and the tests that use
     * trackRepository rely on that order.
     */
    private lateinit var bindings: RepositoryBindings

    @Before
    fun install() {
        // The base URL comes from this test's server, so every request the bindings make goes to
        // it.
        bindings = RepositoryBindingsFactory.create(
            baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage,
        )
        // View models in these tests are built from RepositoryProvider getters rather than from
        // bindings, so this install must run before any view model is constructed.
        RepositoryProvider.install(
            matchRepository = bindings.matchRepository, dataRepository = bindings.dataRepository,
            mineRepository = bindings.mineRepository, storageService = storage, authRepository = bindings.authRepository,
            configRepository = bindings.configRepository, feedbackRepository = bindings.feedbackRepository,
            objectStorageRepository = bindings.objectStorageRepository,
        )
    }

    /**
     * Stops the server that the field initializer started, once per test instance.
     */
    @After
    fun stop() = server.stop()

    /**
     * The default number is the account most tests use; myCommentsListMyCommentAndTheReplyToIt
     * passes another account whose seeded comments it checks.
     */
    private fun signIn(mobile: String = "13800000001") = runBlocking {
        val auth = bindings.authRepository
        // The SMS request finishes first and its testCode feeds the login; runBlocking keeps the
        // test thread waiting until the session exists.
        auth.login(mobile, auth.getSmsCode(mobile).value().testCode).value()
    }

    /** Runs the main looper until the condition holds, since view models resume on Main. */

    private fun <F> effectsOf(vm: MviViewModel<*, *, F>): List<F> where F : com.brivirio.billiard.core.ui.mvi.UiEffect {
        // The list is only ever appended on the main looper, which under Robolectric is the test
        // thread, so tests can read it between events.
        val seen = mutableListOf<F>()
        // Main.immediate starts collecting right away on the test thread, so the collector is
        // subscribed before the caller sends any event; an effect emitted earlier would not be in
        // the list.
        CoroutineScope(Dispatchers.Main.immediate).launch { vm.effects.collect { seen += it } }
        // The list is live and keeps growing as effects arrive, so callers poll it with awaitUntil
        // instead of reading it once.
        return seen
    }

    @Test
    fun mineTabShowsGuestThenTheSignedInProfile() {
        val vm = MineViewModel(RepositoryProvider.mineRepository, RepositoryProvider.dataRepository)
        vm.onEvent(MineUiEvent.OnVisible)
        // The first load runs without a session, so once entries appear the state must still say
        // not logged in.
        awaitUntil { vm.state.value.entries.isNotEmpty() }
        assertFalse(vm.state.value.isLogin)
        signIn()
        // OnRefresh makes the view model read the session signIn has just created.
        vm.onEvent(MineUiEvent.OnRefresh)
        awaitUntil { vm.state.value.isLogin }
        assertTrue(vm.state.value.userProfile!!.nickname.isNotBlank())
    }

    @Test
    fun helpCentreLoadsQuestionsAndContactAndSearches() {
        val vm = HelpCenterViewModel(RepositoryProvider.feedbackRepository)
        vm.onEvent(HelpCenterUiEvent.Enter)
        // Enter loads both the question list and the contact block; the test waits until both are
        // filled.
        awaitUntil { vm.state.value.questions.isNotEmpty() && vm.state.value.contact.hotline.isNotBlank() }
        val first = vm.state.value.questions.first()
        // Searching for the first question's own text must return a list that contains that
        // question.
        vm.onEvent(HelpCenterUiEvent.SearchKeywordChanged(first.question))
        awaitUntil { !vm.state.value.isSearching }
        assertTrue(vm.state.value.displayedQuestions.any { it.id == first.id })
        for (category in listOf("1", "2", "3", "4")) { // the ids HelpCenterScreen's four categories send
            vm.onEvent(HelpCenterUiEvent.CategoryClick(category))
            // After each category click, every loaded question must carry that category id, and
            // the list must not be empty.
            awaitUntil { !vm.state.value.isSearching && vm.state.value.questions.let { q -> q.isNotEmpty() && q.all { it.categoryId == category } } }
        }
    }

    @Test
    fun feedbackIsSubmittedAndListedInRecords() {
        signIn()
        // signIn ran first, so the submit goes out with a session.
        val vm = FeedbackViewModel(RepositoryProvider.feedbackRepository, RepositoryProvider.mineRepository, RepositoryProvider.dataRepository)
        val effects = effectsOf(vm)
        vm.onEvent(FeedbackUiEvent.OnTypeChanged(1)) // the second chip FeedbackScreen shows
        vm.onEvent(FeedbackUiEvent.OnContentChanged("比分页面加载慢"))
        vm.onEvent(FeedbackUiEvent.OnSubmit)
        // SubmitSuccess is checked in the collected effects, because effectsOf subscribed before
        // any event was sent.
        awaitUntil { FeedbackUiEffect.SubmitSuccess in effects }
        // A separate records view model reads the submitted feedback back from the server.
        val records = FeedbackRecordsViewModel(RepositoryProvider.feedbackRepository)
        records.onEvent(FeedbackRecordsUiEvent.Enter)
        awaitUntil { records.state.value.items.any { it.content == "比分页面加载慢" } }
        // Type index 1 must come back with the localized content-type label as the first record's
        // type name.
        assertEquals(getApplicationContext<Application>().getString(R.string.mine_feedback_type_content), records.state.value.items.first().typeName)
    }

    @Test
    fun browsingHistoryListsAndDeletesViewedNewsAndListsFavourites() {
        signIn()
        // Marking N2 as a favourite seeds the Collected tab checked at the end.
        runBlocking { RepositoryProvider.dataRepository.toggleNewsFavorite("N2").value() }
        // A read is reported the way news detail reports it; the server keeps it as viewed history.
        bindings.trackRepository.cacheRead("N1", TrackBizType.NewsDetail)
        // flushPendingReads sends the cached read at once, so the history load below can find it.
        runBlocking { bindings.trackRepository.flushPendingReads() }
        val vm = BrowsingHistoryViewModel(RepositoryProvider.dataRepository)
        vm.onEvent(BrowsingHistoryUiEvent.Enter)
        awaitUntil { vm.state.value.viewedState.items.isNotEmpty() }
        val first = vm.state.value.viewedState.items.first().id
        // Deleting goes through edit mode, selection, a request and a confirmation, in the same
        // order as on the page.
        vm.onEvent(BrowsingHistoryUiEvent.ToggleEditMode)
        vm.onEvent(BrowsingHistoryUiEvent.ToggleItemSelection(first))
        vm.onEvent(BrowsingHistoryUiEvent.RequestDelete)
        vm.onEvent(BrowsingHistoryUiEvent.ConfirmDelete)
        // The test waits for isDeleting to clear as well, so the removed id is checked after the
        // delete has finished, not just after the optimistic state change.
        awaitUntil { !vm.state.value.isDeleting && vm.state.value.viewedState.items.none { it.id == first } }
        // Switching tabs loads the favourites list, which must contain N2.
        vm.onEvent(BrowsingHistoryUiEvent.SelectTab(BrowsingHistoryTab.Collected))
        awaitUntil { vm.state.value.collectedState.items.any { it.id == "N2" } }
    }

    @Test
    fun settingsLogoutEndsTheSession() {
        signIn()
        val vm = SettingsViewModel(RepositoryProvider.mineRepository)
        val effects = effectsOf(vm)
        vm.onEvent(SettingsUiEvent.LoadSettings)
        // This is checked right after LoadSettings with no wait, so the view model sets
        // isAuthenticated at once.
        assertTrue(vm.state.value.isAuthenticated)
        vm.onEvent(SettingsUiEvent.ConfirmLogout)
        // NavigateBack is the signal that logout has finished; the repository and the state are
        // both checked after it.
        awaitUntil { SettingsUiEffect.NavigateBack in effects }
        assertFalse(RepositoryProvider.mineRepository.isAuthenticated())
        assertEquals(false, vm.state.value.isAuthenticated)
    }

    @Test
    fun pushSettingsLoadChangeAndReset() {
        signIn()
        val vm = PushSettingsViewModel(RepositoryProvider.mineRepository)
        vm.onEvent(PushSettingsUiEvent.LoadPushSettings(systemNotificationsEnabled = true))
        // The test waits for loading to end before changing anything, so the update is not
        // overwritten by the load result.
        awaitUntil { !vm.state.value.isLoading }
        vm.onEvent(PushSettingsUiEvent.UpdateReplyEnabled(false))
        // Turning replies off must show in state before the restore.
        awaitUntil { !vm.state.value.pushSettings.replyEnabled }
        vm.onEvent(PushSettingsUiEvent.RestoreDefaults)
        // After RestoreDefaults, replies are on again, and the wait ends only once the restore has
        // finished.
        awaitUntil { !vm.state.value.isRestoringDefaults && vm.state.value.pushSettings.replyEnabled }
    }

    @Test
    fun pushSettingsLoadKeepsTheSystemStateThatChangedWhileLoading() {
        signIn()
        val vm = PushSettingsViewModel(RepositoryProvider.mineRepository)
        // Loading starts with the system switch off.
        vm.onEvent(PushSettingsUiEvent.LoadPushSettings(systemNotificationsEnabled = false))
        // The user turned notifications on in the system settings and came back before the load ended.
        vm.onEvent(PushSettingsUiEvent.SystemNotificationStatusChanged(enabled = true))
        awaitUntil { !vm.state.value.isLoading }
        // The load result must not put back the false value the load started with; the later
        // change to true wins.
        assertEquals(true, vm.state.value.systemNotificationsEnabled)
    }

    @Test
    fun followedPlayersAndBookedMatchesAreListedAndBookingCancels() {
        signIn()
        // One followed player and two reservations are seeded before the view models load them.
        runBlocking {
            RepositoryProvider.dataRepository.togglePlayerFollow("P1").value()
            RepositoryProvider.matchRepository.toggleMatchReservation("B105").value()
            RepositoryProvider.matchRepository.toggleMatchReservation("B201").value()
        }
        val following = MyFollowingViewModel(RepositoryProvider.mineRepository)
        following.onEvent(MyFollowingUiEvent.Enter)
        awaitUntil { following.state.value.items.any { it.playerId == "P1" } }
        val booking = MyBookingRemindersViewModel(RepositoryProvider.matchRepository)
        booking.onEvent(MyBookingRemindersUiEvent.Enter)
        // Both reservations must appear across the day groups, whatever the grouping.
        awaitUntil { booking.state.value.items.sumOf { it.matches.size } == 2 }
        // One group per day, the earlier day first, though B201's time of day comes before B105's.
        assertEquals(listOf(listOf("B105"), listOf("B201")), booking.state.value.items.map { group -> group.matches.map { it.id } })
        booking.onEvent(MyBookingRemindersUiEvent.CancelReservationClicked("B105"))
        // After cancelling, no group may still hold B105.
        awaitUntil { booking.state.value.items.none { group -> group.matches.any { it.id == "B105" } } }
    }

    @Test
    fun loginDevicesRemoveAnotherPhonesSessionAndAboutUsShowsTheUpdateDot() {
        signIn()
        val phone2 = MemoryStorage() // the same account on a second phone
        runBlocking {
            // A second RealAuthRepository with its own store and the device id "phone-2" logs the
            // same account in again, so the server holds two sessions.
            val auth = RealAuthRepository(RetrofitAuthApiServiceFactory.create(server.baseUrl, false, headers(phone2).copy(deviceId = "phone-2")), phone2)
            auth.login("13800000001", auth.getSmsCode("13800000001").value().testCode).value()
        }
        val devices = LoginDevicesViewModel(RepositoryProvider.authRepository!!, RepositoryProvider.deviceModelCatalog)
        devices.onEvent(LoginDevicesUiEvent.Load)
        // Two devices are listed: this test's session and phone-2's.
        awaitUntil { devices.state.value.devices.size == 2 }
        // single picks the one entry that is not the current device; it throws if there is not
        // exactly one such entry.
        devices.onEvent(LoginDevicesUiEvent.RequestLogout(devices.state.value.devices.single { !it.currentDevice }.sessionId))
        devices.onEvent(LoginDevicesUiEvent.ConfirmLogout)
        // Only the current device may remain after the other session is removed.
        awaitUntil { devices.state.value.devices.singleOrNull()?.currentDevice == true }
        val about = AboutUsViewModel(RepositoryProvider.mineRepository, RepositoryProvider.configRepository)
        // With 2.3.0 (code 230) as the installed version, the server's 2.4.0 must show up as the
        // weak update.
        about.onEvent(AboutUsUiEvent.Enter(InstalledAppVersion("2.3.0", 230)))
        awaitUntil { about.state.value.weakUpdate?.version == "2.4.0" }
    }

    @Test
    fun profileEditSavesNicknameAndUploadedAvatarAndAccountShowsThem() {
        signIn()
        val app = getApplicationContext<Application>()
        // The same store instance saves the crop below, as the crop page would.
        val images = AndroidAvatarImageStore(app)
        // A photo picked from the device; the crop page (its image loader needs EGL) saves the crop as the store does.
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // The bitmap is written to a PNG file in the cache directory so the gallery result can be
        // passed as a file Uri string.
        val picked = File(app.cacheDir, "picked.png").apply { outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val vm = ProfileEditViewModel(
            RepositoryProvider.dataRepository, RepositoryProvider.authRepository!!, RepositoryProvider.smsCodeCooldownStore,
            RepositoryProvider.objectStorageRepository, ObjectStorageFileNameGenerator(), images,
        )
        val effects = effectsOf(vm)
        vm.onEvent(ProfileEditUiEvent.OnEnter)
        awaitUntil { !vm.state.value.loading }
        vm.onEvent(ProfileEditUiEvent.OnAvatarGalleryResult(Uri.fromFile(picked).toString()))
        // A non-blank crop source shows that the gallery result was accepted and that the crop
        // step would open.
        awaitUntil { vm.state.value.cropSourceUri.isNotBlank() }
        // The compressed avatar file stands for the crop result; the !! makes the test fail at
        // once if saving returns null.
        vm.onEvent(ProfileEditUiEvent.OnAvatarCropCompleted(images.saveCompressedAvatar(photo)!!))
        vm.onEvent(ProfileEditUiEvent.OnNicknameChange("新球友".repeat(11))) // the page keeps 30 characters
        vm.onEvent(ProfileEditUiEvent.OnSave)
        // The wait ends at two effects, and the next line then requires exactly these two, in this
        // order.
        awaitUntil { effects.size >= 2 }
        assertEquals(listOf(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_save_success), ProfileEditUiEffect.NavigateBack), effects)
        val profile = runBlocking { RepositoryProvider.dataRepository.loadUserProfile().value()!! }
        // Eleven repeats of a three-character word give 33 characters; keeping 30 leaves exactly
        // ten repeats.
        assertEquals("新球友".repeat(10), profile.nickname)
        assertTrue(profile.avatarUrl.isNotBlank())
        // The server URL prefix is removed from the state's avatar URL, so the saved profile URL
        // only has to end with the uploaded object's path.
        assertTrue(profile.avatarUrl.endsWith(vm.state.value.avatarUrl.substringAfter(server.baseUrl)))
        val account = AccountManagementViewModel(RepositoryProvider.dataRepository, RepositoryProvider.authRepository!!, RepositoryProvider.deviceModelCatalog)
        account.onEvent(AccountManagementUiEvent.Load)
        awaitUntil { !account.state.value.loading }
        // The account page must show the same mobile number as the saved profile.
        assertEquals(profile.mobile, account.state.value.mobile)
        assertTrue(account.state.value.deviceCount > 0)
    }

    @Test
    fun changePhoneBindsTheNewNumber() {
        signIn()
        val vm = ChangePhoneViewModel(RepositoryProvider.dataRepository, RepositoryProvider.authRepository!!, RepositoryProvider.smsCodeCooldownStore)
        val effects = effectsOf(vm)
        vm.onEvent(ChangePhoneUiEvent.PhoneChanged("13900000077"))
        vm.onEvent(ChangePhoneUiEvent.RequestSmsCode)
        // The test waits until the state holds a code, so Confirm is only sent once the code has
        // arrived.
        awaitUntil { vm.state.value.code.isNotBlank() }
        vm.onEvent(ChangePhoneUiEvent.Confirm)
        awaitUntil { ChangePhoneUiEffect.NavigateBack in effects }
        // The profile read back from the server must now carry the new number.
        assertEquals("13900000077", runBlocking { RepositoryProvider.dataRepository.loadUserProfile().value()!!.mobile })
    }

    @Test
    fun myCommentsListMyCommentAndTheReplyToIt() {
        // Another account is used here because its comments are the ones being checked.
        signIn("13900000001")
        val vm = MyCommentsViewModel(RepositoryProvider.dataRepository)
        vm.onEvent(MyCommentsUiEvent.Enter)
        // The Enter load must already contain this account's own comment.
        awaitUntil { vm.state.value.myRepliedState.items.any { it.content == "大伯状态太好了！" } }
        vm.onEvent(MyCommentsUiEvent.SelectTab(MyCommentsTab.RepliedToMe))
        // The replied-to-me list loads when its tab is selected.
        awaitUntil { vm.state.value.repliedToMeState.items.any { it.content == "八强战明天下午两点开打" } }
    }

    @Test
    fun inviteFriendsCopiesTheConfiguredLink() {
        // Configs are loaded first, because the view model reads the invite link from the config
        // repository.
        runBlocking { RepositoryProvider.configRepository.loadConfigs().value() }
        val vm = InviteFriendsViewModel(RepositoryProvider.configRepository)
        val effects = effectsOf(vm)
        vm.onEvent(InviteFriendsUiEvent.CopyInviteLink)
        // The copy action emits at least two effects; exactly one of them must be CopyText.
        awaitUntil { effects.size >= 2 }
        val copied = effects.filterIsInstance<InviteFriendsUiEffect.CopyText>().single().text
        // The copied text is used as the failure message; it must start with the server's base URL
        // and contain "invite".
        assertTrue(copied, copied.startsWith(server.baseUrl) && "invite" in copied)
    }

    @Test
    fun inviteShareRunsOneAtATimeAndReportsItsResultOnce() {
        runBlocking { RepositoryProvider.configRepository.loadConfigs().value() }
        val vm = InviteFriendsViewModel(RepositoryProvider.configRepository)
        val effects = effectsOf(vm)
        vm.onEvent(InviteFriendsUiEvent.ShareToWechat)
        vm.onEvent(InviteFriendsUiEvent.ShareToMoments) // ignored: a share is pending
        vm.onEvent(InviteFriendsUiEvent.WechatShareResult(WechatShareEvent.Cancel))
        vm.onEvent(InviteFriendsUiEvent.WechatShareResult(WechatShareEvent.Success)) // none pending: dropped
        awaitUntil { effects.size >= 2 }
        // The first effect is the web-page share to Session, from the first share event only.
        assertEquals(WechatShareScene.Session, (effects[0] as InviteFriendsUiEffect.ShareWebPage).scene)
        // Only one toast follows: the cancel result. The later success is dropped because no share
        // is pending.
        assertEquals(listOf(InviteFriendsUiEffect.ShowToast(R.string.mine_invite_share_cancelled)), effects.drop(1))
        // The cancel result also clears the in-progress flag.
        assertFalse(vm.state.value.shareInProgress)
    }

    @Test
    fun inviteShareWithoutAConfiguredLinkEndsTheShare() {
        val vm = InviteFriendsViewModel(RepositoryProvider.configRepository) // no config loaded: no invite link
        vm.onEvent(InviteFriendsUiEvent.ShareToWechat)
        // The check runs right after the event with no wait, so without a link the share ends at
        // once.
        assertFalse(vm.state.value.shareInProgress)
    }
}
