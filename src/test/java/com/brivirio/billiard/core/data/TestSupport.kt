package com.brivirio.billiard.core.data

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.data.repository.RealAuthRepository
import com.brivirio.billiard.core.network.factory.RetrofitAuthApiServiceFactory
import com.brivirio.billiard.core.network.interceptor.HeaderConfig
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** StorageService in a map, for repositories under test. */
class MemoryStorage : StorageService {
    val values = HashMap<String, Any>()
    override fun putInt(key: String, value: Int) { values[key] = value }
    override fun getInt(key: String, defaultValue: Int) = values[key] as? Int ?: defaultValue
    override fun putString(key: String, value: String) { values[key] = value }
    override fun getString(key: String, defaultValue: String) = values[key] as? String ?: defaultValue
    override fun putBoolean(key: String, value: Boolean) { values[key] = value }
    override fun getBoolean(key: String, defaultValue: Boolean) = values[key] as? Boolean ?: defaultValue
    override fun putLong(key: String, value: Long) { values[key] = value }
    override fun getLong(key: String, defaultValue: Long) = values[key] as? Long ?: defaultValue
    override fun remove(key: String) { values.remove(key) }
    override fun clearAll() = values.clear()
}

/** Headers as the app sends them: the stored token rides on every call. */
fun headers(storage: StorageService) =
    HeaderConfig(tokenProvider = { storage.getString("key_user_token", "").ifBlank { null } }, deviceId = "test-device", appVersion = "2.3.0")

fun <T> AppResult<T>.value(): T = (this as? AppResult.Success)?.value ?: error("expected success, got $this")

/** Signs in by SMS against the stand-in server; the auth repository is returned for further calls. */
suspend fun signIn(server: StubServer, storage: StorageService, mobile: String = "13800000001"): RealAuthRepository {
    val auth = RealAuthRepository(RetrofitAuthApiServiceFactory.create(server.baseUrl, false, headers(storage)), storage)
    auth.login(mobile, auth.getSmsCode(mobile).value().testCode).value()
    return auth
}

/** Runs the main looper until [condition] holds (network replies land on other threads); fails after 10 s. */
fun awaitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
