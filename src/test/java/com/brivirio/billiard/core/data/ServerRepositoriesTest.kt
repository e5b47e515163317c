/*
 * Runs the auth, config and match repositories against a StubServer, and JUnit gives each test
 * method its own server and MemoryStorage. Auth tests sign in through the shared signIn helper and
 * then read storage keys directly to see what the repository persisted. Config and match
 * repositories come from the Retrofit factories with headers(storage), so their calls carry
 * whatever token storage holds at that moment. Schedule paging relies on the server returning at
 * least five battles in the first page.
 */
package com.brivirio.billiard.core.data

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.MatchV2Request
import com.brivirio.billiard.core.data.repository.RealConfigRepository
import com.brivirio.billiard.core.data.repository.RealMatchRepository
import com.brivirio.billiard.core.data.repository.forceUpdatePromptFor
import com.brivirio.billiard.core.data.repository.weakUpdateFor
import com.brivirio.billiard.core.network.factory.RetrofitConfigApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitMatchApiServiceFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Repositories against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ServerRepositoriesTest {
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()

    @After
    fun stop() = server.stop()

    @Test
    fun signInStoresTheSessionAndLogoutClearsIt() = runBlocking {
        val auth = signIn(server, storage)
        assertTrue(auth.isAuthenticated())
        // After SMS sign-in the stored identity type must be 1, and a user id and refresh token
        // must be present.
        assertEquals(1, storage.getInt("key_auth_identity_type", 0))
        assertTrue(storage.getString("key_user_id", "").isNotBlank())
        assertTrue(storage.getString("key_refresh_token", "").isNotBlank())
        // The checks read "" as the default, so they pass whether logout removes the token keys or
        // writes them as blank.
        auth.logout().value()
        assertFalse(auth.isAuthenticated())
        assertEquals("", storage.getString("key_user_token", ""))
        assertEquals("", storage.getString("key_refresh_token", ""))
    }

    @Test
    fun refreshedTokenIsStoredAndKeepsTheSignedInIdentity() = runBlocking {
        val auth = signIn(server, storage)
        val old = storage.getString("key_user_token", "")
        // The returned token must differ from the old one and be the value now stored under
        // key_user_token.
        val fresh = auth.refreshToken().value()
        assertNotEquals(old, fresh)
        assertEquals(fresh, storage.getString("key_user_token", ""))
        assertTrue(auth.isAuthenticated())
    }

    @Test
    fun aRefreshThatCannotReachTheServerKeepsTheSession() = runBlocking {
        val auth = signIn(server, storage)
        // With the server stopped the refresh fails at the connection, and the session must
        // survive that failure instead of being logged out.
        server.stop()
        assertTrue(auth.refreshToken() is AppResult.Failure)
        assertTrue(auth.isAuthenticated())
    }

    @Test
    fun configSnapshotDrivesForceAndWeakUpdate() = runBlocking {
        val repo = RealConfigRepository(RetrofitConfigApiServiceFactory.create(server.baseUrl, false, headers(storage)))
        val snapshot = repo.loadConfigs().value()
        // The loaded snapshot is kept, so getCurrentConfig must equal what loadConfigs returned.
        assertEquals(snapshot, repo.getCurrentConfig())
        assertEquals("business@billiard.example", snapshot.businessEmail)
        assertFalse(snapshot.loginWays.apple)
        val versions = snapshot.versionControl
        // The config makes 1.9.9 receive the force-update prompt and 2.3.0 receive none; the weak
        // update to 2.4.0 is offered to 2.3.0 but not to 2.4.0 itself.
        assertEquals("当前版本过低，请升级", versions.forceUpdatePromptFor("1.9.9"))
        assertNull(versions.forceUpdatePromptFor("2.3.0"))
        assertEquals("2.4.0", versions.weakUpdateFor("2.3.0")?.version)
        assertNull(versions.weakUpdateFor("2.4.0"))
    }

    @Test
    fun scheduleV2PagesEarlierAndLaterFromACursor() = runBlocking {
        val repo = RealMatchRepository(RetrofitMatchApiServiceFactory.create(server.baseUrl, false, headers(storage)))
        val all = repo.loadMatchesPageV2(MatchV2Request.Initial()).value().groups.flatMap { it.battles }
        // Taking index 4 as the cursor means exactly four battles come before it; the cursor
        // battle itself belongs to neither the earlier page nor the later page.
        val pivot = all[4]
        val earlier = repo.loadMatchesPageV2(MatchV2Request.Earlier(pivot.startTime, pivot.id)).value()
        val later = repo.loadMatchesPageV2(MatchV2Request.Later(pivot.startTime, pivot.id)).value()
        assertEquals(all.take(4).map { it.id }, earlier.groups.flatMap { it.battles }.map { it.id })
        assertEquals(all.drop(5).map { it.id }, later.groups.flatMap { it.battles }.map { it.id })
        // Reaching either end leaves that direction's cursor null: nothing above the earlier page
        // and nothing below the later page.
        assertNull(earlier.upCursorTime)
        assertNull(later.downCursorTime)
    }
}
