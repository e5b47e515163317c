/*
 * Holds business error identifiers of two kinds: integer codes that the AppError login checks
 * compare against AppError.Biz codes, and string keys named after report, chat, share, news,
 * match, player and upload validation cases.
 */
package com.brivirio.billiard.core.common

object BizErrorCode {
    const val LOGIN_DEVICE_LIMIT = 10101
    const val LOGIN_DEVICE_KICKED = 10102
    /**
     * From here on the identifiers are string keys rather than integer codes.
     */
    const val REPORT_CONTENT_REQUIRED = "biz_report_content_required"
    const val REPORT_CONTENT_TOO_LONG = "biz_report_content_too_long"
    const val REPORT_INVALID_TARGET = "biz_report_invalid_target"
    const val CHAT_MESSAGE_TOO_LONG = "biz_chat_message_too_long"
    const val SHARE_INVALID_BIZ_ID = "biz_share_invalid_biz_id"
    const val NEWS_COMMENT_EMPTY = "biz_news_comment_empty"
    const val NEWS_COMMENT_TOO_LONG = "biz_news_comment_too_long"
    const val NEWS_NOT_FOUND = "biz_news_not_found"
    const val MATCH_INVALID_ID = "biz_match_invalid_id"
    const val MATCH_NOT_FOUND = "biz_match_not_found"
    const val PLAYER_INVALID_ID = "biz_player_invalid_id"
    const val PLAYER_PROFILE_UNAVAILABLE = "biz_player_profile_unavailable"
    const val OSS_INVALID_PRESIGNED_REQUEST = "biz_oss_invalid_presigned_request"
    const val OSS_INVALID_UPLOAD_CONTENT = "biz_oss_invalid_upload_content"
}
