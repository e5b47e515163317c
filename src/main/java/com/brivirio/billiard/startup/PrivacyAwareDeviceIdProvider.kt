/*
 * Supplies a device identifier that depends on privacy consent: an anonymous UUID until consent is
 * Accepted, then the Android ID. Each ID is looked up first in a session field, then in storage,
 * and only then generated (UUID) or read (Android ID) and persisted. Both public methods are
 * @Synchronized, so the check-then-set of the cached fields happens under one lock.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import java.util.UUID

/**
 * Provides a device identifier: a persisted anonymous UUID, or the Android ID once privacy
 * consent has been accepted.
 */
class PrivacyAwareDeviceIdProvider(
  private val storage: StorageService,
  private val privacyDecisionProvider: () -> PrivacyConsentDecision?,
  private val androidIdReader: () -> String,
  private val uuidFactory: () -> String = { UUID.randomUUID().toString() },
) {

  private var sessionAnonymousId: String = ""
  private var sessionAndroidId: String = ""

  @Synchronized
  fun anonymousId(): String = resolveAnonymousId()

  @Synchronized
  fun current(): String {
    // The anonymous ID is resolved and persisted even after consent, so it is always ready as the
    // fallback.
    val anonymousId = resolveAnonymousId()
    if (privacyDecisionProvider() != PrivacyConsentDecision.Accepted) {
      return anonymousId
    }
    if (sessionAndroidId.isNotBlank()) {
      return sessionAndroidId
    }
    val stored = storage.getString(KEY_ANDROID_DEVICE_ID, "")
    if (stored.isNotBlank()) {
      sessionAndroidId = stored
      return stored
    }
    // If the reader throws or returns blank, the anonymous ID is returned and nothing is cached,
    // so the next call reads again.
    val read = runCatching { androidIdReader() }
      .onFailure { AppLogger.e(TAG, "read Android ID after privacy consent failed", it) }
      .getOrDefault("")
      .trim()
    if (read.isBlank()) {
      return anonymousId
    }
    sessionAndroidId = read
    persist(KEY_ANDROID_DEVICE_ID, read)
    return read
  }

  private fun resolveAnonymousId(): String {
    if (sessionAnonymousId.isNotBlank()) {
      return sessionAnonymousId
    }
    val stored = storage.getString(KEY_ANONYMOUS_DEVICE_ID, "")
    if (stored.isNotBlank()) {
      sessionAnonymousId = stored
      return stored
    }
    // A blank factory result such as "  " is replaced with a random UUID, so the ID is never
    // blank.
    val generated = uuidFactory().trim().ifBlank { UUID.randomUUID().toString() }
    sessionAnonymousId = generated
    persist(KEY_ANONYMOUS_DEVICE_ID, generated)
    return generated
  }

  // Storage failures are only logged, and the session field still holds the value for this
  // instance.
  private fun persist(key: String, value: String) {
    runCatching { storage.putString(key, value) }
      .onFailure { AppLogger.e(TAG, "persist device identifier failed", it) }
  }

  private companion object {
    const val KEY_ANONYMOUS_DEVICE_ID = "key_anonymous_device_id"
    const val KEY_ANDROID_DEVICE_ID = "key_android_device_id_after_consent"
    const val TAG = "PrivacyDeviceId"
  }
}
