/*
 * Chooses a match-share thumbnail strategy from avatar and cover URLs, and loads thumbnail bytes
 * within the 64 KiB WeChat cap. Byte loading tries the remote image before the app icon,
 * size-checking each the same way.
 */
package com.brivirio.billiard.core.social.wechat

/** 微信 thumbData 单段数据上限 */
const val WECHAT_THUMB_DATA_LIMIT_BYTES = 64 * 1024

/** 判断是否为默认头像路径 */
fun isDefaultAvatarUrl(url: String): Boolean =
    url.trim()
        .substringBefore('?')
        .substringAfterLast('/')
        .substringBeforeLast('.')
        .equals("default_avatar", ignoreCase = true)

/** 排除默认头像后的可用头像 URL；不可用时返回空串 */
fun usableMatchShareAvatarUrl(url: String): String {
    // Example: " /a/Default_Avatar.png?v=2 " is trimmed, loses its query and extension, matches
    // case-insensitively, and yields an empty string.
    val candidate = url.trim()
    if (candidate.isEmpty()) return ""
    return candidate.takeUnless { isDefaultAvatarUrl(it) }.orEmpty()
}

/** 根据双方头像与赛事海报选择分享缩略图策略 */
fun resolveMatchShareThumbStrategy(
    leftAvatarUrl: String,
    rightAvatarUrl: String,
    eventCoverUrl: String,
): MatchShareThumbStrategy {
    val left = usableMatchShareAvatarUrl(leftAvatarUrl)
    val right = usableMatchShareAvatarUrl(rightAvatarUrl)
    return when {
        // Both avatars must survive filtering; a single usable avatar falls through to the cover
        // check.
        left.isNotEmpty() && right.isNotEmpty() -> MatchShareThumbStrategy.DualAvatar
        // The cover is checked only for blankness, not for default-avatar naming.
        eventCoverUrl.trim().isNotEmpty() -> MatchShareThumbStrategy.EventCover
        else -> MatchShareThumbStrategy.AppIcon
    }
}

/**
 * 解析微信分享缩略图字节（首选图 → App 图标兜底）。
 * @param preferredImageUrl 首选远程图片 URL；为空时直接走兜底
 * @param loadRemoteImage 拉取远程图片
 * @param loadAppIcon 读取 App 图标字节
 */
suspend fun resolveWechatThumbnailData(
    preferredImageUrl: String?,
    loadRemoteImage: suspend (String) -> ByteArray?,
    loadAppIcon: () -> ByteArray?,
): ByteArray? {
    // A null or blank URL, or a failed load, leaves this null and goes straight to the icon.
    val remote =
        preferredImageUrl
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { loadRemoteImage(it) }
    // Empty or oversized bytes are rejected, not shrunk, so a 70,000-byte image falls back.
    val afterRemote = remote?.takeIf { it.isNotEmpty() && it.size <= WECHAT_THUMB_DATA_LIMIT_BYTES }
    return afterRemote ?: loadAppIcon()?.takeIf { it.isNotEmpty() && it.size <= WECHAT_THUMB_DATA_LIMIT_BYTES }
}

/** 非空且不超过微信上限时返回自身，否则返回 null */
fun ByteArray?.validWechatThumbnailOrNull(): ByteArray? =
    this?.takeIf { it.isNotEmpty() && it.size <= WECHAT_THUMB_DATA_LIMIT_BYTES }
