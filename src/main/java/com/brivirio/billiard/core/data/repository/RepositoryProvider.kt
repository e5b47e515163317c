/*
 * Keeps one process-wide set of repository and store instances that the rest of the app reads
 * through these properties, and `install` replaces all of them in one call. Most slots start with
 * a fake or default implementation, so reads work before `install` runs; the nullable ones stay
 * null until a value is passed in. The Mine and feedback repositories sit behind wrapper objects
 * that keep their identity while `install` swaps what they hold. Each field is `@Volatile` with a
 * private setter, so only `install` writes, and other threads see each new value.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.data.device.DeviceModelCatalog
import com.brivirio.billiard.core.data.device.PassthroughDeviceModelCatalog
import com.brivirio.billiard.core.domain.model.AppFontSize
import kotlinx.coroutines.flow.Flow

/**
 * 仓库注册中心：聚合所有可替换仓库入口，
 * 同时把 Mine 相关仓库收拢到 [ReplaceableMineRepositorySource]。
 */
object RepositoryProvider {
    /**
     * This one wrapper backs `mineRepository` and all three flows below. `install` never reassigns
     * it and only calls `replace` on it.
     */
    private val mineRepositorySource = ReplaceableMineRepositorySource(FakeMineRepository())

    /**
     * Null here means no storage was passed to the last `install` (or `install` has not run yet),
     * so callers must handle absence.
     */
    @Volatile
    var storageService: StorageService? = null
        private set

    @Volatile
    var privacyConsentStore: PrivacyConsentStore? = null
        private set

    @Volatile
    var onboardingStore: OnboardingStore? = null
        private set

    @Volatile
    var weakUpdatePromptStore: WeakUpdatePromptStore? = null
        private set

    @Volatile
    var subscriptionHintStore: SubscriptionHintStore? = null
        private set

    /**
     * Non-null from the start, so cooldown checks work before `install`. Each `install` that omits
     * this argument creates a fresh in-memory store, so earlier cooldown state is not carried
     * over.
     */
    @Volatile
    var smsCodeCooldownStore: SmsCodeCooldownStore = SmsCodeCooldownStore.inMemory()
        private set

    @Volatile
    var authRepository: AuthRepository? = null
        private set

    @Volatile
    var adRepository: AdRepository? = null
        private set

    @Volatile
    var shareRepository: ShareRepository = FakeShareRepository()
        private set

    @Volatile
    var configRepository: ConfigRepository = FakeConfigRepository()
        private set

    private val feedbackRepositorySource =
        ReplaceableFeedbackRepository(UnavailableFeedbackRepository)

    /**
     * Returns the wrapper itself, the same object on every read. `mineRepository` instead returns
     * whatever the wrapper holds at that moment.
     */
    val feedbackRepository: FeedbackRepository get() = feedbackRepositorySource

    /** 默认 fake 实现，未注册真实实现时不实际上传。 */
    @Volatile
    var objectStorageRepository: ObjectStorageRepository = FakeObjectStorageRepository()
        private set

    @Volatile
    var reportRepository: ReportRepository = FakeReportRepository()
        private set

    @Volatile
    var trackRepository: TrackRepository = FakeTrackRepository()
        private set

    @Volatile
    var deviceModelCatalog: DeviceModelCatalog = PassthroughDeviceModelCatalog
        private set

    @Volatile
    var matchRepository: MatchRepository = FakeMatchRepository()
        private set

    @Volatile
    var dataRepository: DataRepository = FakeDataRepository()
        private set

    /**
     * Read at access time, so a caller that keeps the returned instance still holds the old one
     * after a later `install`.
     */
    val mineRepository: MineRepository get() = mineRepositorySource.current

    @Volatile
    var chatRoomRepository: ChatRoomRepository = FakeChatRoomRepository()
        private set

    /**
     * Each access goes to `mineRepositorySource`, not to a flow stored here.
     */
    val fontSizeFlow: Flow<AppFontSize> get() = mineRepositorySource.fontSizeFlow

    val hideEndedMatchScoreFlow: Flow<Boolean> get() = mineRepositorySource.hideEndedMatchScoreFlow

    val revealedEndedMatchScoreIdsFlow: Flow<Set<String>> get() = mineRepositorySource.revealedEndedMatchScoreIdsFlow

    /**
     * 统一注册所有仓库；Mine 仓库通过 [mineRepositorySource] 替换，
     * 未传入的参数回落到默认实现。
     */
    fun install(
        matchRepository: MatchRepository,
        dataRepository: DataRepository,
        mineRepository: MineRepository,
        chatRoomRepository: ChatRoomRepository = FakeChatRoomRepository(),
        storageService: StorageService? = null,
        privacyConsentStore: PrivacyConsentStore? = null,
        onboardingStore: OnboardingStore? = null,
        weakUpdatePromptStore: WeakUpdatePromptStore? = null,
        subscriptionHintStore: SubscriptionHintStore? = null,
        smsCodeCooldownStore: SmsCodeCooldownStore = SmsCodeCooldownStore.inMemory(),
        authRepository: AuthRepository? = null,
        adRepository: AdRepository? = null,
        shareRepository: ShareRepository = FakeShareRepository(),
        configRepository: ConfigRepository = FakeConfigRepository(),
        feedbackRepository: FeedbackRepository = UnavailableFeedbackRepository,
        objectStorageRepository: ObjectStorageRepository = FakeObjectStorageRepository(),
        reportRepository: ReportRepository = FakeReportRepository(),
        trackRepository: TrackRepository = FakeTrackRepository(),
        deviceModelCatalog: DeviceModelCatalog = PassthroughDeviceModelCatalog,
    ) {
        // Every slot is overwritten, including omitted ones. For example, `install(match, data,
        // mine)` after an earlier full call resets `authRepository` to null and `shareRepository`
        // to a new fake.
        this.matchRepository = matchRepository
        this.dataRepository = dataRepository
        // Uses `replace` rather than assignment so the wrapper object seen by the flow getters
        // stays the same.
        this.mineRepositorySource.replace(mineRepository)
        this.chatRoomRepository = chatRoomRepository
        this.storageService = storageService
        this.privacyConsentStore = privacyConsentStore
        this.onboardingStore = onboardingStore
        this.weakUpdatePromptStore = weakUpdatePromptStore
        this.subscriptionHintStore = subscriptionHintStore
        this.smsCodeCooldownStore = smsCodeCooldownStore
        this.authRepository = authRepository
        this.adRepository = adRepository
        this.shareRepository = shareRepository
        this.configRepository = configRepository
        // Same pattern as Mine: the wrapper stays, and only its delegate changes.
        this.feedbackRepositorySource.replace(feedbackRepository)
        this.objectStorageRepository = objectStorageRepository
        this.reportRepository = reportRepository
        this.trackRepository = trackRepository
        this.deviceModelCatalog = deviceModelCatalog
    }
}
