package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.storage.StorageService

/** Remembers the weak-update version the user skipped and the one whose About badge was seen. */
class WeakUpdatePromptStore(private val storage: StorageService) {
    fun shouldPrompt(version: String): Boolean = version.isNotBlank() && read(KEY_SKIPPED) != version.trim()

    fun markSkipped(version: String) = storage.putString(KEY_SKIPPED, version.trim())

    fun shouldShowAboutEntryBadge(version: String): Boolean =
        version.isNotBlank() && read(KEY_BADGE_VIEWED) != version.trim()

    fun markAboutEntryBadgeViewed(version: String) = storage.putString(KEY_BADGE_VIEWED, version.trim())

    private fun read(key: String): String = runCatching { storage.getString(key, "") }.getOrDefault("")

    private companion object {
        const val KEY_SKIPPED = "key_weak_update_skipped_version"
        const val KEY_BADGE_VIEWED = "key_weak_update_badge_viewed_version"
    }
}
