package com.brivirio.billiard.core.social.wechat

/** 赛事分享缩略图策略 */
enum class MatchShareThumbStrategy {
    /** 两人均有可用头像 */
    DualAvatar,

    /** 缺头像但有赛事海报 → 赛事首图 */
    EventCover,

    /** 无头像无海报 → App 图标兜底 */
    AppIcon,
}
