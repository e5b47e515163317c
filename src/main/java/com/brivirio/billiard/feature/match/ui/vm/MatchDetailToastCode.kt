/*
 * Codes that name which toast the match detail screen shows; one travels inside each ShowToast
 * effect, with optional override text beside it.
 */
package com.brivirio.billiard.feature.match.ui.vm

/**
 * 比赛详情 Toast 语义代码。
 */
enum class MatchDetailToastCode {
    Subscribed,
    BookingSuccess,
    BookingCancelled,
    BookingFailed,
    ShareComingSoon,
    FeedbackComingSoon,
    FeatureInProgress,
    MessageTooLong,
    Muted,
    PostingPermissionUnavailable,
    PlayerProfileUnavailable,
    SendFailed,
    ChatRoomClosed,
    Sent,
    NoLiveSource,
    LiveEnded,
    RefreshFailed,
    SupportSuccess,
    SupportFailed,
    SupportAlready,
    SupportNotAvailable,
    CurrentMatch,
}
