/*
 * Runs RealChatRoomRepository against a StubServer with a signed-in user, an ImApiService that
 * delegates to Retrofit but counts fetchUserSig calls, and ExpiringSigClient. On the first
 * connect, the login with the freshly fetched sig fails with 6206, the repository fetches a new
 * sig once, and the second login succeeds. After a logout, a reconnect reuses the cached sig
 * without another fetch.
 */
package com.brivirio.billiard.core.data

import android.app.Application
import android.content.Context
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.repository.CurrentImUser
import com.brivirio.billiard.core.data.repository.RealChatRoomRepository
import com.brivirio.billiard.core.im.TencentImClient
import com.brivirio.billiard.core.im.TencentImEvent
import com.brivirio.billiard.core.im.TencentImLoginStatus
import com.brivirio.billiard.core.im.TencentImResult
import com.brivirio.billiard.core.network.api.ImApiService
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.factory.RetrofitImApiServiceFactory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The chat room's userSig handling: cached until close to expiry, fetched again once when the IM SDK says it expired. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ChatRoomRepositoryTest {
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()

    /** An IM client whose first login answers "userSig expired" (6206) and that can be logged out. */
    private class ExpiringSigClient : TencentImClient {
        // An empty user means logged out; login sets it only after the first attempt.
        var user = ""
        val logins = mutableListOf<String>()
        override val events = MutableSharedFlow<TencentImEvent>()
        override fun initialize(context: Context, appId: Int, debug: Boolean) = true
        override fun loginStatus() = if (user.isEmpty()) TencentImLoginStatus.LoggedOut else TencentImLoginStatus.LoggedIn
        override fun loginUser() = user
        override suspend fun login(userId: String, userSig: String): TencentImResult<Unit> {
            logins += userSig
            // Only the very first login fails, whatever sig it carries.
            if (logins.size == 1) return TencentImResult.Failure(6206, "expired")
            user = userId
            return TencentImResult.Success(Unit)
        }
        override suspend fun logout(): TencentImResult<Unit> { user = ""; return TencentImResult.Success(Unit) }
        override suspend fun setSelfProfile(nickname: String, avatarUrl: String) = TencentImResult.Success(Unit)
        override suspend fun joinGroup(groupId: String) = TencentImResult.Success(Unit)
        override suspend fun quitGroup(groupId: String) = TencentImResult.Success(Unit)
        override suspend fun sendGroupText(groupId: String, content: String) = TencentImResult.Success("m1")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun expiredSignatureIsFetchedAgainOnceAndThenServedFromTheCache() = runBlocking {
        signIn(server, storage)
        var sigFetches = 0
        val real = RetrofitImApiServiceFactory.create(server.baseUrl, false, headers(storage))
        // Delegation keeps every other endpoint real and wraps only fetchUserSig to count it.
        val api = object : ImApiService by real {
            override suspend fun fetchUserSig(req: EmptyReq) = real.fetchUserSig(req).also { sigFetches++ }
        }
        val client = ExpiringSigClient()
        // signIn stored the user id under key_user_id.
        val user = CurrentImUser(storage.getString("key_user_id", ""), "nick", "")
        val repo = RealChatRoomRepository(api, client, { user })

        repo.connectAccount().value()
        // 2 = the first fetch plus one re-fetch after the 6206 failure, each followed by one
        // login.
        assertEquals(2, sigFetches)
        assertEquals(2, client.logins.size)

        client.logout()
        repo.connectAccount().value()
        // Still 2: the third login used the cached sig.
        assertEquals(2, sigFetches)
        assertEquals(3, client.logins.size)
    }
}
