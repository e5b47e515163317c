package com.brivirio.billiard.core.ui.featureguide

/**
 * 引导项唯一标识。
 *
 * [prefsKey] 为该引导项的持久化键。
 */
enum class FeatureGuideKey(val prefsKey: String) {
    /** 首页资讯。 */
    HomeFeed("home_feed"),
    /** 赛事 Tab。 */
    MatchTab("match_tab"),
    /** 赛事订阅提醒。 */
    MatchReservation("match_reservation"),
    /** 数据：赛事。 */
    DataEvent("data_event"),
    /** 数据：球员。 */
    DataPlayer("data_player"),
    /** 球员主页。 */
    PlayerProfile("player_profile"),
    /** 视频。 */
    VideoFeed("video_feed"),
}
