/*
 * Runs a match chat room end to end. The test signs in, initializes TencentIMManager, picks the
 * first match whose detail has a chat room and a non-blank timGroupId, and opens a session through
 * RealChatRoomRepository. On the send side, a valid message gets a server id, while too-long,
 * blank and muted sends fail with business errors. On the receive side, a message delivered by
 * another member through V2TIMManager's static helpers must appear on chat.events. Sign-in comes
 * first so the token and user id are in storage before any repository uses them.
 */
package com.brivirio.billiard.core.im

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.ChatRoomEvent
import com.brivirio.billiard.core.data.repository.ChatRoomRequest
import com.brivirio.billiard.core.data.repository.CurrentImUser
import com.brivirio.billiard.core.data.repository.MatchV2Request
import com.brivirio.billiard.core.data.repository.RealChatRoomRepository
import com.brivirio.billiard.core.data.repository.RealMatchRepository
import com.brivirio.billiard.core.data.signIn
import com.brivirio.billiard.core.data.value
import com.brivirio.billiard.core.network.factory.RetrofitImApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitMatchApiServiceFactory
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubserver.StubServer

/** A match chat room through TencentIMManager over the IM SDK stand-in and the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ChatThroughImStandInTest {
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()

    @After
    fun stop() = server.stop()

    @Test
    fun sendIsValidatedAndCappedAndOtherMembersMessagesArrive() = runBlocking {
        signIn(server, storage)
        TencentIMManager.initialize(ApplicationProvider.getApplicationContext(), 1_400_000_000, false)
        val matches = RealMatchRepository(RetrofitMatchApiServiceFactory.create(server.baseUrl, false, headers(storage)))
        // map is eager, so every battle's detail is loaded before first picks one; if no match
        // qualifies, first throws and the test fails.
        val detail = matches.loadMatchesPageV2(MatchV2Request.Initial()).value().groups.flatMap { it.battles }
            .map { matches.loadMatchDetail(it.id).value() }.first { it.chatRoomAvailable && it.timGroupId.isNotBlank() }
        // The user id that signIn stored is what lets the repository mark its own messages as mine
        // and others' as not.
        val user = CurrentImUser(storage.getString("key_user_id", ""), "me", "")
        val chat = RealChatRoomRepository(RetrofitImApiServiceFactory.create(server.baseUrl, false, headers(storage)), TencentIMManager, { user })
        val session = chat.openSession(ChatRoomRequest(detail.id, detail.timGroupId, detail.chatRoomId)).value()

        // Each send uses a distinct local id; a successful send must return a non-blank server
        // message id.
        assertFalse(chat.sendText(session.id, "l1", "好球！").value().serverMessageId.isBlank())
        // 251 characters fail as too long, and a single space fails as an empty message.
        assertEquals(AppError.Biz("biz_chat_message_too_long"), (chat.sendText(session.id, "l2", "好".repeat(251)) as AppResult.Failure).error)
        assertEquals(AppError.Biz("biz_im_empty_message"), (chat.sendText(session.id, "l3", " ") as AppResult.Failure).error)
        // While the user is muted in the group, a send fails with the SDK's code as a Biz error;
        // the mute is lifted so the receive check runs unmuted.
        V2TIMManager.muteMember(detail.timGroupId, user.userId, true)
        assertEquals(AppError.Biz("im_sdk_10017"), (chat.sendText(session.id, "l4", "好球") as AppResult.Failure).error)
        V2TIMManager.muteMember(detail.timGroupId, user.userId, false)

        // UNDISPATCHED runs the collector at once, up to its first suspension, so it is already
        // subscribed before deliverGroupText; with the default start it would only begin once
        // runBlocking's coroutine suspends, after the delivery.
        val received = async(start = CoroutineStart.UNDISPATCHED) {
            withTimeout(5_000) { chat.events.filterIsInstance<ChatRoomEvent.MessageReceived>().first() }
        }
        // The sender id is not the signed-in user's, so the received message must not be marked as
        // mine.
        assertNotNull(V2TIMManager.deliverGroupText(detail.timGroupId, "other", "Other", "加油"))
        val message = received.await().message
        assertEquals("加油", message.content)
        assertEquals("Other", message.userName)
        assertFalse(message.isMine)
    }
}
