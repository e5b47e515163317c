/*
 * Saves a UserProfile field by field into StorageService under AuthStorageKeys, rebuilds it from
 * those keys, and removes them. cacheUserProfile writes every field and then sets a details-cached
 * flag. getCachedUserProfile checks that flag first, so a read before any save, or after clearing,
 * gives null rather than a profile full of defaults. Nullable timestamps are stored as
 * Long.MIN_VALUE and turned back into null on read. clearCachedUserProfile removes the same twenty
 * keys that the save writes, flag included. A new profile field therefore needs matching lines in
 * all three functions.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.storage.StorageService

/** 表示时间戳为空的存储值 */
private const val NULL_TIMESTAMP = Long.MIN_VALUE

/**
 * Overwrites each stored field, so empty strings and zero counts from the profile replace older
 * values.
 */
internal fun StorageService.cacheUserProfile(profile: UserProfile) {
    putString(AuthStorageKeys.USER_ID, profile.userId)
    putString(AuthStorageKeys.USER_NICKNAME, profile.nickname)
    putString(AuthStorageKeys.USER_MOBILE, profile.mobile)
    putString(AuthStorageKeys.USER_AVATAR_URL, profile.avatarUrl)
    putInt(AuthStorageKeys.USER_UNREAD_REPLIES_COUNT, profile.unreadRepliesCount)
    putInt(AuthStorageKeys.USER_UNREAD_FEEDBACK_COUNT, profile.unreadFeedbackCount)
    putBoolean(AuthStorageKeys.USER_MUTED, profile.muted)
    // A null expiry date is stored as Long.MIN_VALUE because putLong takes no null. A real
    // timestamp equal to Long.MIN_VALUE would come back as null.
    putLong(
        AuthStorageKeys.USER_MUTE_EXPIRE_DATE,
        profile.muteExpireDate ?: NULL_TIMESTAMP,
    )
    putString(AuthStorageKeys.USER_MUTE_REASON, profile.muteReason)
    putBoolean(AuthStorageKeys.USER_BANNED, profile.banned)
    putLong(
        AuthStorageKeys.USER_BAN_EXPIRE_DATE,
        profile.banExpireDate ?: NULL_TIMESTAMP,
    )
    putString(AuthStorageKeys.USER_BAN_REASON, profile.banReason)
    putInt(AuthStorageKeys.USER_DELETE_STATUS, profile.deleteStatus)
    putString(AuthStorageKeys.USER_DELETE_APPLY_TIME, profile.deleteApplyTime)
    putString(AuthStorageKeys.USER_DELETE_CANCEL_DEADLINE, profile.deleteCancelDeadline)
    putString(AuthStorageKeys.USER_DELETE_REASON, profile.deleteReason)
    putBoolean(AuthStorageKeys.USER_DEACTIVATE_PENDING, profile.deactivatePending)
    putBoolean(AuthStorageKeys.USER_WECHAT_BOUND, profile.wechatBound)
    putBoolean(AuthStorageKeys.USER_APPLE_BOUND, profile.appleBound)
    // The flag is written after all the fields, and the reader trusts the fields only when it is
    // true.
    putBoolean(AuthStorageKeys.USER_PROFILE_DETAILS_CACHED, true)
}

internal fun StorageService.getCachedUserProfile(): UserProfile? {
    // With the flag missing or false, no field is read and the caller gets null.
    if (!getBoolean(AuthStorageKeys.USER_PROFILE_DETAILS_CACHED, false)) return null

    // A missing key falls back to an empty string, 0 or false. For example, a stored mute expiry
    // of Long.MIN_VALUE fails takeIf, so muteExpireDate becomes null.
    return UserProfile(
        userId = getString(AuthStorageKeys.USER_ID, ""),
        nickname = getString(AuthStorageKeys.USER_NICKNAME, ""),
        mobile = getString(AuthStorageKeys.USER_MOBILE, ""),
        avatarUrl = getString(AuthStorageKeys.USER_AVATAR_URL, ""),
        unreadRepliesCount = getInt(AuthStorageKeys.USER_UNREAD_REPLIES_COUNT, 0),
        unreadFeedbackCount = getInt(AuthStorageKeys.USER_UNREAD_FEEDBACK_COUNT, 0),
        muted = getBoolean(AuthStorageKeys.USER_MUTED, false),
        muteExpireDate = getLong(AuthStorageKeys.USER_MUTE_EXPIRE_DATE, NULL_TIMESTAMP)
            .takeIf { it != NULL_TIMESTAMP },
        muteReason = getString(AuthStorageKeys.USER_MUTE_REASON, ""),
        banned = getBoolean(AuthStorageKeys.USER_BANNED, false),
        banExpireDate = getLong(AuthStorageKeys.USER_BAN_EXPIRE_DATE, NULL_TIMESTAMP)
            .takeIf { it != NULL_TIMESTAMP },
        banReason = getString(AuthStorageKeys.USER_BAN_REASON, ""),
        deleteStatus = getInt(AuthStorageKeys.USER_DELETE_STATUS, 0),
        deleteApplyTime = getString(AuthStorageKeys.USER_DELETE_APPLY_TIME, ""),
        deleteCancelDeadline = getString(AuthStorageKeys.USER_DELETE_CANCEL_DEADLINE, ""),
        deleteReason = getString(AuthStorageKeys.USER_DELETE_REASON, ""),
        deactivatePending = getBoolean(AuthStorageKeys.USER_DEACTIVATE_PENDING, false),
        wechatBound = getBoolean(AuthStorageKeys.USER_WECHAT_BOUND, false),
        appleBound = getBoolean(AuthStorageKeys.USER_APPLE_BOUND, false),
    )
}

internal fun StorageService.clearCachedUserProfile() {
    // Removing the cached flag with the fields makes getCachedUserProfile return null afterwards.
    listOf(
        AuthStorageKeys.USER_ID,
        AuthStorageKeys.USER_NICKNAME,
        AuthStorageKeys.USER_MOBILE,
        AuthStorageKeys.USER_AVATAR_URL,
        AuthStorageKeys.USER_PROFILE_DETAILS_CACHED,
        AuthStorageKeys.USER_UNREAD_REPLIES_COUNT,
        AuthStorageKeys.USER_UNREAD_FEEDBACK_COUNT,
        AuthStorageKeys.USER_MUTED,
        AuthStorageKeys.USER_MUTE_EXPIRE_DATE,
        AuthStorageKeys.USER_MUTE_REASON,
        AuthStorageKeys.USER_BANNED,
        AuthStorageKeys.USER_BAN_EXPIRE_DATE,
        AuthStorageKeys.USER_BAN_REASON,
        AuthStorageKeys.USER_DELETE_STATUS,
        AuthStorageKeys.USER_DELETE_APPLY_TIME,
        AuthStorageKeys.USER_DELETE_CANCEL_DEADLINE,
        AuthStorageKeys.USER_DELETE_REASON,
        AuthStorageKeys.USER_DEACTIVATE_PENDING,
        AuthStorageKeys.USER_WECHAT_BOUND,
        AuthStorageKeys.USER_APPLE_BOUND,
    ).forEach { remove(it) }
}
