/*
 * Gives each test a freshly started StubServer and points the app's RepositoryProvider at it.
 * before() first registers ComponentActivity with Robolectric's package manager so that a compose
 * rule can launch its host. It then starts the server, builds the repository bindings against its
 * base URL with headers drawn from the shared MemoryStorage, and installs the match, data and mine
 * repositories. after() stops the server.
 */
package com.brivirio.billiard.feature.data

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The stand-in server for one test, with the app's match, data and mine repositories installed on it; Compose's host activity registered. */
class DataRepositoriesOnServer(private val storage: MemoryStorage) : ExternalResource() {
    private lateinit var server: StubServer

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Without this entry, a compose rule that launches ComponentActivity has no activity to
        // resolve under Robolectric.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // Port 0 lets the server pick a port; baseUrl is read only after start() returns.
        server = StubServer(0).start()
        val b = RepositoryBindingsFactory.create(
            baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage,
        )
        RepositoryProvider.install(b.matchRepository, b.dataRepository, b.mineRepository, storageService = storage)
    }

    override fun after() = server.stop()
}
