/*
 * Each test builds real repositories from the Retrofit factories against a StubServer created per
 * test instance, with headers taken from a MemoryStorage that signIn usually fills first. Each
 * test drives one flow and then checks either the repository's result or what the server's store
 * kept. The flows are an upload read back by URL, a push id bound to the user, date-cursor paging
 * of a schedule, guest read counting, report validation, the removal of a login device, and the
 * unread count for replies.
 */
package com.brivirio.billiard.core.data

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.isLoginDeviceKicked
import com.brivirio.billiard.core.data.repository.DateCursorRequest
import com.brivirio.billiard.core.data.repository.ObjectStorageFileNameGenerator
import com.brivirio.billiard.core.data.repository.ObjectUploadContent
import com.brivirio.billiard.core.data.repository.PresignedUploadRequest
import com.brivirio.billiard.core.data.repository.RealAuthRepository
import com.brivirio.billiard.core.data.repository.RealChatRoomRepository
import com.brivirio.billiard.core.data.repository.RealMatchRepository
import com.brivirio.billiard.core.data.repository.RealNewsRepository
import com.brivirio.billiard.core.data.repository.RealObjectStorageRepository
import com.brivirio.billiard.core.data.repository.RealReportRepository
import com.brivirio.billiard.core.data.repository.RealTrackRepository
import com.brivirio.billiard.core.data.repository.ReportReason
import com.brivirio.billiard.core.data.repository.ReportRequest
import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.TrackBizType
import com.brivirio.billiard.core.im.TencentIMManager
import com.brivirio.billiard.core.network.factory.OssUploadClientFactory
import com.brivirio.billiard.core.network.factory.RetrofitAuthApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitImApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitMatchApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitNewsApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitOssApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitReportApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitTrackApiServiceFactory
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.LocalDate
import stubserver.StubServer
import stubserver.battle
import stubserver.s

/** Core repositories against the backend stand-in, for the endpoints that no screen's test reaches. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CoreEndpointsTest {
    /**
     * A new server per test instance, stopped in stop after each test.
     */
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()

    @After
    fun stop() = server.stop()

    @Test
    fun uploadedObjectIsServedBackFromItsObjectUrl() = runBlocking {
        signIn(server, storage)
        val repo = RealObjectStorageRepository(RetrofitOssApiServiceFactory.create(server.baseUrl, false, headers(storage)), OssUploadClientFactory.create())
        val name = ObjectStorageFileNameGenerator().nextFileName()
        val bytes = byteArrayOf(1, 2, 3)
        // The trimmed prefix and folder form the key: " user ", "avatar", name and ".webp" give
        // "user/avatar/<name>.webp".
        val uploaded = repo.uploadObject(PresignedUploadRequest(" user ", "avatar", name, ".webp"), ObjectUploadContent(bytes, "image/webp")).value()
        assertEquals("user/avatar/$name.webp", uploaded.fileKey)
        // A plain OkHttpClient with no auth headers fetches the object and must get the same type
        // and bytes back.
        OkHttpClient().newCall(Request.Builder().url(uploaded.objectUrl).build()).execute().use {
            assertEquals("image/webp", it.header("Content-Type"))
            assertArrayEquals(bytes, it.body!!.bytes())
        }
    }

    @Test
    fun pushRegistrationIdIsBoundToTheSignedInUser() = runBlocking {
        signIn(server, storage)
        // Only the binding call is used here, so the current-user supplier returns null.
        val repo = RealChatRoomRepository(RetrofitImApiServiceFactory.create(server.baseUrl, false, headers(storage)), TencentIMManager, { null })
        repo.bindPushRegistrationId("reg-42").value()
        assertEquals("reg-42", server.store.users.getValue(storage.getString("key_user_id", "")).regId)
    }

    @Test
    fun tournamentScheduleByDateCursorPagesWholeDaysFiltersByStageAndMarksReservations() = runBlocking {
        signIn(server, storage)
        val repo = RealMatchRepository(RetrofitMatchApiServiceFactory.create(server.baseUrl, false, headers(storage)))
        // Reserving B105 first lets the later page show the reserved flag.
        repo.toggleMatchReservation("B105").value()
        // The cursor starts the day before B101's date (the first 10 characters of startTime), so
        // the first page is B101–B104 and there is no earlier cursor.
        val first = repo.loadTournamentMatchesPage("E1", null, DateCursorRequest.Later(LocalDate.parse(server.store.battle("B101")!!.s("startTime").take(10)).minusDays(1).toString())).value()
        assertEquals(listOf("B101", "B102", "B103", "B104"), first.items.map { it.id })
        assertNull(first.earlierCursorDate)
        val next = repo.loadTournamentMatchesPage("E1", null, DateCursorRequest.Later(first.laterCursorDate!!)).value()
        // Paging on from laterCursorDate gives B105, reserved, and B106, not reserved; the later
        // cursor ends there.
        assertEquals(listOf("B105" to true, "B106" to false), next.items.map { it.id to it.reserved })
        assertNull(next.laterCursorDate)
        // Paging back with stage E1-M leaves out B101, which is not in that stage.
        val stage = repo.loadTournamentMatchesPage("E1", "E1-M", DateCursorRequest.Earlier(next.earlierCursorDate!!)).value()
        assertEquals(listOf("B102", "B103", "B104"), stage.items.map { it.id })
    }

    @Test
    fun guestReadsOfBothKindsRaiseReadCountsOnceEach() = runBlocking {
        val news = RealNewsRepository(RetrofitNewsApiServiceFactory.create(server.baseUrl, false, headers(storage)))
        // No signIn: these reads are made as a guest.
        val before = listOf("N1", "V1").map { news.loadNewsDetail(it).value().readCount }
        val track = RealTrackRepository(RetrofitTrackApiServiceFactory.create(server.baseUrl, false, headers(storage)), storage)
        track.cacheRead("N1", TrackBizType.NewsDetail)
        // The id " V1 " is trimmed to V1 before it is queued.
        track.cacheRead(" V1 ", TrackBizType.VideoNews)
        track.flushPendingReads()
        // The second flush sends nothing more, so each count rises by exactly 1.
        track.flushPendingReads()
        assertEquals(before.map { it + 1 }, listOf("N1", "V1").map { news.loadNewsDetail(it).value().readCount })
    }

    @Test
    fun reportOfReasonOtherNeedsItsTextAndTheServerKeepsIt() = runBlocking {
        signIn(server, storage)
        val repo = RealReportRepository(RetrofitReportApiServiceFactory.create(server.baseUrl, false, headers(storage)))
        // The Other reason with blank text must fail.
        assertTrue(repo.submitReport(ReportRequest("1", ReportTargetType.Comment, ReportReason.Other, "  ")) is AppResult.Failure)
        repo.submitReport(ReportRequest(" 1 ", ReportTargetType.Comment, ReportReason.Other, " 刷屏 ")).value()
        val kept = server.store.reports.single()
        // The ids and text arrive trimmed, and Comment and Other are kept as "2" and "6".
        assertEquals(listOf("1", "2", "6", "刷屏"), listOf("targetId", "targetType", "reportType", "reportContent").map { kept.s(it) })
    }

    @Test
    fun aDeviceRemovedFromAnotherIsToldOnItsNextRefreshAndSignedOut() = runBlocking {
        // signIn returns phone1's auth repository for the first device.
        val phone1 = signIn(server, storage)
        val storage2 = MemoryStorage()
        // A second device with its own storage and deviceId "phone-2" logs in as the same number,
        // using the code that getSmsCode returns.
        val phone2 = RealAuthRepository(RetrofitAuthApiServiceFactory.create(server.baseUrl, false, headers(storage2).copy(deviceId = "phone-2")), storage2)
        phone2.login("13800000001", phone2.getSmsCode("13800000001").value().testCode).value()
        // phone1 removes the only session that is not its own, leaving one device.
        phone1.removeLoginDevice(phone1.listLoginDevices().value().single { !it.currentDevice }.sessionId).value()
        assertEquals(listOf(true), phone1.listLoginDevices().value().map { it.currentDevice })
        // phone2's next refresh fails as kicked, which signs it out and empties its stored refresh
        // token.
        val error = (phone2.refreshToken() as AppResult.Failure).error
        assertTrue(error is AppError.Biz && error.isLoginDeviceKicked)
        assertFalse(phone2.isAuthenticated())
        assertEquals("", storage2.getString("key_refresh_token", ""))
    }

    @Test
    fun repliesToMyCommentsCountAsUnreadUntilTheRepliedToMeListIsOpened() = runBlocking {
        // Builds the full repository bindings over the given storage's headers.
        fun repos(s: MemoryStorage) = RepositoryBindingsFactory.create(baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(s), storageService = s).dataRepository
        val mine = repos(storage).also { signIn(server, storage, "13900000001") } // the seed's comment 1 is this user's and has one reply
        suspend fun unread() = mine.loadUserProfile().value()!!.unreadRepliesCount
        assertEquals(1, unread())
        val other = MemoryStorage()
        signIn(server, other)
        // Another user replies to comment 1 on N1, which raises mine's unread count from 1 to 2.
        repos(other).postNewsReply("N1", "1", "又赢了", "1", "901").value()
        assertEquals(2, unread())
        // The replies page lists the newest reply first, and opening it resets the unread count to
        // 0.
        assertEquals(listOf("又赢了", "八强战明天下午两点开打"), mine.loadRepliesToMePage(1, 10).value().items.map { it.commentContent })
        assertEquals(0, unread())
    }
}
