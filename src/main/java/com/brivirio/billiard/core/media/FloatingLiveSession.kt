package com.brivirio.billiard.core.media

/** 直播/回放播放快照：主页与详情页切换时同步，保证同一会话 */
data class FloatingLiveSession(
    val matchId: String,
    val liveUrl: String,
    val title: String,
    val kind: FloatingMediaKind = FloatingMediaKind.Live,
    /** 回放变速；直播为 1 */
    val playbackRate: Float = 1f,
    /** 回放当前进度（毫秒）；直播为 0 */
    val positionMs: Long = 0L,
)
