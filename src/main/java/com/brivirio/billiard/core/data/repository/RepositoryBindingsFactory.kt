/*
 * Builds the app's RepositoryBindings in one of two modes. With useMockData set, it returns
 * in-memory fakes plus anonymous stubs for auth, ads and feedback, and the auth stub reads and
 * clears the same storage keys that the real wiring reads. Otherwise it builds one Retrofit API
 * service per consumer from the shared baseUrl, enableHttpLog and headerConfig. On that path the
 * fake match, data and mine repositories become fallbacks for their real counterparts. The config
 * repository is built first because the real data repository needs it, and defaultHelpQuestions
 * supplies the fixed list that the stub feedback repository filters and searches.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.im.TencentIMManager
import com.brivirio.billiard.core.network.factory.OssUploadClientFactory
import com.brivirio.billiard.core.network.factory.RetrofitAdApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitAuthApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitConfigApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitContestApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitFeedbackApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitImApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitMatchApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitNewsApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitNotificationApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitOssApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitPlayerApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitRankApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitReportApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitSearchApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitShareApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitTrackApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitUserApiServiceFactory
import com.brivirio.billiard.core.network.interceptor.HeaderConfig
import java.io.File

/**
 * Holds no state, so nothing is cached between calls: each call to create builds a whole new set
 * of repositories and asks the factories for services again.
 */
object RepositoryBindingsFactory {
    /**
     * storageService is used on both paths, but baseUrl, enableHttpLog, headerConfig and
     * cacheDirectories are read only on the real path. cacheDirectories defaults to an empty list
     * and goes only to RealMineRepository.
     */
    fun create(
        useMockData: Boolean = false,
        baseUrl: String,
        enableHttpLog: Boolean,
        headerConfig: HeaderConfig,
        storageService: StorageService,
        cacheDirectories: List<File> = emptyList()
    ): RepositoryBindings {
        // The fakes are created before the branch so that one instance serves both paths. The mock
        // path returns them as they are, and the real path passes the same objects to the real
        // match, data and mine repositories as fallbacks.
        val fakeMatchRepository = FakeMatchRepository()
        val fakeDataRepository = FakeDataRepository()
        val fakeMineRepository = FakeMineRepository()

        // This early return means no network factory is ever called in mock mode, so the network
        // arguments are not used there.
        if (useMockData) {
            return RepositoryBindings(
                matchRepository = fakeMatchRepository,
                dataRepository = fakeDataRepository,
                mineRepository = fakeMineRepository,
                chatRoomRepository = FakeChatRoomRepository(),
                storageService = storageService,
                authRepository = object : AuthRepository {
                    // True only for identity type 1 with a non-blank stored token. For example, a
                    // stored token with type 0, as left by touristLogin, gives false.
                    override fun isAuthenticated(): Boolean {
                        return storageService.getInt("key_auth_identity_type", 0) == 1 &&
                            storageService.getString("key_user_token", "").isNotBlank()
                    }

                    // Code-based and WeChat login always fail with AppError.Unknown here, so the
                    // stub never writes a token. isAuthenticated can only be true if a token is
                    // already in storage.
                    override suspend fun getSmsCode(mobile: String) = AppResult.Failure(AppError.Unknown)

                    // Always succeeds with a fixed SmsCodeResult and does not touch storage.
                    override suspend fun getSmsCodeByLoginUser() = AppResult.Success(SmsCodeResult(true, "000000"))

                    // Always reports the number as unused, whatever the input.
                    override suspend fun isMobileUsed(mobile: String) = AppResult.Success(false)

                    override suspend fun login(mobile: String, smsCode: String, inviteCode: String) =
                        AppResult.Failure(AppError.Unknown)

                    override suspend fun wechatLogin(
                        code: String,
                        nickname: String?,
                        avatarUrl: String?,
                        inviteCode: String
                    ) = AppResult.Failure(AppError.Unknown)

                    // Marks the session as a guest (type 0) and returns an empty string. The
                    // stored token is kept, but isAuthenticated still turns false because it also
                    // checks the type.
                    override suspend fun touristLogin(): AppResult<String> {
                        storageService.putInt("key_auth_identity_type", 0)
                        return AppResult.Success("")
                    }

                    // There is no refresh in mock mode, so this always fails.
                    override suspend fun refreshToken(): AppResult<String> {
                        return AppResult.Failure(AppError.Unknown)
                    }

                    // Removes seven session keys, including the token, user id and identity type
                    // that both isAuthenticated and the real IM user provider read. Any new
                    // session key needs to be added here for logout to clear it.
                    override suspend fun logout(): AppResult<Unit> {
                        storageService.remove("key_user_token")
                        storageService.remove("key_refresh_token")
                        storageService.remove("key_user_id")
                        storageService.remove("key_user_nickname")
                        storageService.remove("key_user_mobile")
                        storageService.remove("key_user_avatar_url")
                        storageService.remove("key_auth_identity_type")
                        return AppResult.Success(Unit)
                    }

                    // Deletion requests and cancels always succeed, without checking smsCode or
                    // touching storage.
                    override suspend fun requestAccountDeletion(smsCode: String): AppResult<AccountDeletionApply> {
                        return AppResult.Success(AccountDeletionApply(true))
                    }

                    override suspend fun cancelAccountDeletion(): AppResult<Unit> {
                        return AppResult.Success(Unit)
                    }
                },
                adRepository = object : AdRepository {
                    // Mock mode shows no ads: this is a successful, empty list rather than a
                    // failure.
                    override suspend fun loadAds(): AppResult<List<AdInfo>> {
                        return AppResult.Success(emptyList())
                    }
                },
                shareRepository = FakeShareRepository(),
                configRepository = FakeConfigRepository(),
                feedbackRepository = object : FeedbackRepository {
                    // A null categoryId returns all five questions. Otherwise only exact category
                    // matches are kept: "4" yields ids 3 and 5, and an unknown id yields an empty
                    // list that is still a Success.
                    override suspend fun loadQuestions(categoryId: String?): AppResult<List<QuestionInfo>> {
                        var questions = defaultHelpQuestions()
                        if (categoryId != null) {
                            questions = questions.filter { it.categoryId == categoryId }
                        }
                        return AppResult.Success(questions)
                    }

                    override suspend fun searchQuestions(keyword: String): AppResult<List<QuestionInfo>> {
                        // The keyword is trimmed first, so input made only of spaces calls
                        // loadQuestions with no category and returns the full list.
                        val normalizedKeyword = keyword.trim()
                        if (normalizedKeyword.isBlank()) {
                            return loadQuestions()
                        }
                        // Case-insensitive substring match over question, summary, content and
                        // category name. A question that matches in several fields appears once,
                        // and results keep the list order.
                        val matches = defaultHelpQuestions().filter { info ->
                            info.question.contains(normalizedKeyword, ignoreCase = true) ||
                                info.summary.contains(normalizedKeyword, ignoreCase = true) ||
                                info.content.contains(normalizedKeyword, ignoreCase = true) ||
                                info.categoryName.contains(normalizedKeyword, ignoreCase = true)
                        }
                        return AppResult.Success(matches)
                    }

                    // Fixed contact details are returned without any network call.
                    override suspend fun loadHelpContact(): AppResult<HelpContactInfo> {
                        return AppResult.Success(
                            HelpContactInfo("400-000-0000", "工作日 9:00-18:00", "support@billiards.example")
                        )
                    }

                    // The input is discarded and the call always succeeds. Nothing is kept, so
                    // loadFeedbackRecordsPage stays empty afterwards.
                    override suspend fun submitFeedback(
                        type: Int,
                        content: String,
                        images: List<String>,
                        contact: String
                    ): AppResult<Unit> {
                        return AppResult.Success(Unit)
                    }

                    override suspend fun loadFeedbackRecordsPage(
                        pageNum: Int,
                        pageSize: Int
                    ): AppResult<PagedResult<FeedbackRecord>> {
                        // Echoes the requested paging clamped to at least 1, with zero total and
                        // false in the last field. For example, pageNum 0 and pageSize -5 give
                        // page 1, size 1, total 0L.
                        return AppResult.Success(
                            PagedResult(
                                emptyList(),
                                pageNum.coerceAtLeast(1),
                                pageSize.coerceAtLeast(1),
                                0L,
                                false
                            )
                        )
                    }
                },
                objectStorageRepository = FakeObjectStorageRepository(),
                reportRepository = FakeReportRepository(),
                trackRepository = FakeTrackRepository()
            )
        }

        // Built first because RealDataRepository takes it as a dependency. The same instance is
        // also exposed in the bindings, so both users share one config repository.
        val configRepository = RealConfigRepository(
            apiService = RetrofitConfigApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig)
        )

        // Not exposed under its own slot: it becomes the fallback of RealNewsRepository, which
        // fills dataRepository. Its services come from separate factory calls, not shared with
        // those requested below.
        val dataRepository = RealDataRepository(
            contestApiService = RetrofitContestApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
            matchApiService = RetrofitMatchApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
            playerApiService = RetrofitPlayerApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
            rankApiService = RetrofitRankApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
            searchApiService = RetrofitSearchApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
            userApiService = RetrofitUserApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
            storage = storageService,
            configRepository = configRepository,
            fallbackRepository = fakeDataRepository
        )

        // Every service gets the same three network arguments, but the factories are called once
        // per consumer. The match, contest, player, auth and user factories are therefore each
        // called more than once. dataRepository chains three deep: news first, then the real data
        // repository, then the fake data repository.
        return RepositoryBindings(
            matchRepository = RealMatchRepository(
                apiService = RetrofitMatchApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                contestApiService = RetrofitContestApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                fallbackRepository = fakeMatchRepository
            ),
            dataRepository = RealNewsRepository(
                apiService = RetrofitNewsApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                fallback = dataRepository
            ),
            mineRepository = RealMineRepository(
                storage = storageService,
                playerApiService = RetrofitPlayerApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                authApiService = RetrofitAuthApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                notificationApiService = RetrofitNotificationApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                cacheDirectories = cacheDirectories,
                fallback = fakeMineRepository
            ),
            chatRoomRepository = RealChatRoomRepository(
                apiService = RetrofitImApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                imClient = TencentIMManager,
                // Only a signed-in user (identity type 1) with a token and id gets an IM identity.
                currentUserProvider = {
                    val identityType = storageService.getInt("key_auth_identity_type", 0)
                    val token = storageService.getString("key_user_token", "")
                    val userId = storageService.getString("key_user_id", "")
                    if (identityType == 1 && token.isNotBlank() && userId.isNotBlank()) {
                        // The user id has already passed the non-blank check. Nickname and avatar
                        // are read as stored and become empty strings when the key is unset.
                        CurrentImUser(
                            userId = userId,
                            nickname = storageService.getString("key_user_nickname", ""),
                            avatarUrl = storageService.getString("key_user_avatar_url", "")
                        )
                    } else {
                        // Guests, signed-out users and sessions missing a token or user id all
                        // give null here.
                        null
                    }
                }
            ),
            storageService = storageService,
            authRepository = RealAuthRepository(
                apiService = RetrofitAuthApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                storage = storageService,
                userApiService = RetrofitUserApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig)
            ),
            adRepository = RealAdRepository(
                apiService = RetrofitAdApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig)
            ),
            shareRepository = RealShareRepository(
                apiService = RetrofitShareApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig)
            ),
            configRepository = configRepository,
            feedbackRepository = RealFeedbackRepository(
                apiService = RetrofitFeedbackApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig)
            ),
            objectStorageRepository = RealObjectStorageRepository(
                apiService = RetrofitOssApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                uploadClient = OssUploadClientFactory.create()
            ),
            reportRepository = RealReportRepository(
                apiService = RetrofitReportApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig)
            ),
            trackRepository = RealTrackRepository(
                apiService = RetrofitTrackApiServiceFactory.create(baseUrl, enableHttpLog, headerConfig),
                storage = storageService
            )
        )
    }

    /**
     * A new list is built on each call. It has five entries with ids "1" to "5" and four category
     * ids: category "4" has two entries, and categories "1", "2" and "3" have one each.
     */
    private fun defaultHelpQuestions(): List<QuestionInfo> {
        // Entry order here is the order in which category and search results come back. The text
        // is shown to users as is, so edits to these strings change what the help screens show.
        return listOf(
            QuestionInfo(id = "1", categoryId = "1", categoryName = "账号登录", question = "如何登录89台球？", summary = "支持手机号验证码登录，输入手机号并获取验证码即可完成登录。", content = "打开89台球 App，在登录页输入已注册手机号，点击「获取验证码」，填写短信验证码后点击「登录」即可进入首页。若手机号尚未注册，系统会自动完成注册并登录。"),
            QuestionInfo(id = "2", categoryId = "2", categoryName = "赛程预约", question = "怎样预约比赛提醒？", summary = "在赛程详情页点击「预约提醒」，开赛前会收到推送通知。", content = "进入「赛程」页面，选择您关注的比赛，进入详情页后点击「预约提醒」按钮。预约成功后，比赛开始前 15 分钟会通过 App 推送提醒您，可在「我的-消息通知」中查看。"),
            QuestionInfo(id = "3", categoryId = "4", categoryName = "功能设置", question = "资讯字号和阅读偏好如何调整？", summary = "在「我的-设置-阅读偏好」中可调整字号大小与资讯展示方式。", content = "打开 App，进入「我的」-「设置」-「阅读偏好」，可选择小/标准/大/特大字号，并设置资讯列表默认排序方式（最新/最热）。设置后立即生效。"),
            QuestionInfo(id = "4", categoryId = "3", categoryName = "邀请有礼", question = "邀请好友活动怎么参与？", summary = "在「邀请有礼」页面复制邀请码或分享链接，好友注册并完成指定任务即可获得奖励。", content = "进入「我的」-「邀请有礼」，复制您的专属邀请码或分享海报给好友。好友通过您的邀请码注册并完成首次登录后，双方均可获得积分奖励，具体规则以活动页说明为准。"),
            QuestionInfo(id = "5", categoryId = "4", categoryName = "功能设置", question = "如何管理消息通知？", summary = "在「我的-设置-消息通知」中可开关各类推送提醒。", content = "进入「我的」-「设置」-「消息通知」，可分别开启或关闭赛程提醒、资讯推送、系统通知、活动消息等。关闭后对应类型消息将不再推送，但可在消息中心查看历史记录。")
        )
    }
}
