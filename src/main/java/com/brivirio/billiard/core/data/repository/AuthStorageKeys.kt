/*
 * Persists a user profile as individual key-value entries on a StorageService, reads it back and
 * removes it again. The three extensions share one set of string keys, and a boolean
 * details-cached key marks that a profile was written. Nullable expiry dates are stored through a
 * sentinel long because the storage calls used here take non-null values.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.storage.StorageService

/**
 * Sentinel for an absent timestamp; a stored expiry date that really equals Long.MIN_VALUE would
 * read back as null.
 */
private const val NULL_TIMESTAMP = Long.MIN_VALUE

/**
 * Writes every field under its own key and sets the details-cached flag last, after all field
 * writes; that flag is what getCachedUserProfile checks before reading anything.
 */
fun StorageService.cacheUserProfile(profile: UserProfile) {
    putString("key_user_id", profile.userId)
    putString("key_user_nickname", profile.nickname)
    putString("key_user_mobile", profile.mobile)
    putString("key_user_avatar_url", profile.avatarUrl)
    putInt("key_user_unread_replies_count", profile.unreadRepliesCount)
    putInt("key_user_unread_feedback_count", profile.unreadFeedbackCount)
    putBoolean("key_user_muted", profile.muted)
    // A null expiry date is stored as NULL_TIMESTAMP, so null is written as Long.MIN_VALUE and
    // read back as null again; the ban expiry below works the same way.
    putLong("key_user_mute_expire_date", profile.muteExpireDate ?: NULL_TIMESTAMP)
    putString("key_user_mute_reason", profile.muteReason)
    putBoolean("key_user_banned", profile.banned)
    putLong("key_user_ban_expire_date", profile.banExpireDate ?: NULL_TIMESTAMP)
    putString("key_user_ban_reason", profile.banReason)
    putInt("key_user_delete_status", profile.deleteStatus)
    putString("key_user_delete_apply_time", profile.deleteApplyTime)
    putString("key_user_delete_cancel_deadline", profile.deleteCancelDeadline)
    putString("key_user_delete_reason", profile.deleteReason)
    putBoolean("key_user_deactivate_pending", profile.deactivatePending)
    putBoolean("key_user_wechat_bound", profile.wechatBound)
    putBoolean("key_user_apple_bound", profile.appleBound)
    putBoolean("key_user_profile_details_cached", true)
}

/**
 * Returns null until cacheUserProfile has set the flag, so a fresh or cleared store never yields a
 * profile built from defaults.
 */
fun StorageService.getCachedUserProfile(): UserProfile? {
    if (!getBoolean("key_user_profile_details_cached", false)) {
        return null
    }
    // Missing individual keys fall back to "", 0 or false, and an expiry equal to the sentinel
    // becomes null through takeIf.
    return UserProfile(
        userId = getString("key_user_id", ""),
        nickname = getString("key_user_nickname", ""),
        mobile = getString("key_user_mobile", ""),
        avatarUrl = getString("key_user_avatar_url", ""),
        unreadRepliesCount = getInt("key_user_unread_replies_count", 0),
        unreadFeedbackCount = getInt("key_user_unread_feedback_count", 0),
        muted = getBoolean("key_user_muted", false),
        muteExpireDate = getLong("key_user_mute_expire_date", NULL_TIMESTAMP).takeIf { it != NULL_TIMESTAMP },
        muteReason = getString("key_user_mute_reason", ""),
        banned = getBoolean("key_user_banned", false),
        banExpireDate = getLong("key_user_ban_expire_date", NULL_TIMESTAMP).takeIf { it != NULL_TIMESTAMP },
        banReason = getString("key_user_ban_reason", ""),
        deleteStatus = getInt("key_user_delete_status", 0),
        deleteApplyTime = getString("key_user_delete_apply_time", ""),
        deleteCancelDeadline = getString("key_user_delete_cancel_deadline", ""),
        deleteReason = getString("key_user_delete_reason", ""),
        deactivatePending = getBoolean("key_user_deactivate_pending", false),
        wechatBound = getBoolean("key_user_wechat_bound", false),
        appleBound = getBoolean("key_user_apple_bound", false)
    )
}

/**
 * Removes the flag along with every field, so getCachedUserProfile returns null afterwards; this
 * list has to name the same keys cacheUserProfile writes, or those values are left behind.
 */
fun StorageService.clearCachedUserProfile() {
    listOf(
        "key_user_id",
        "key_user_nickname",
        "key_user_mobile",
        "key_user_avatar_url",
        "key_user_profile_details_cached",
        "key_user_unread_replies_count",
        "key_user_unread_feedback_count",
        "key_user_muted",
        "key_user_mute_expire_date",
        "key_user_mute_reason",
        "key_user_banned",
        "key_user_ban_expire_date",
        "key_user_ban_reason",
        "key_user_delete_status",
        "key_user_delete_apply_time",
        "key_user_delete_cancel_deadline",
        "key_user_delete_reason",
        "key_user_deactivate_pending",
        "key_user_wechat_bound",
        "key_user_apple_bound"
    ).forEach { remove(it) }
}
