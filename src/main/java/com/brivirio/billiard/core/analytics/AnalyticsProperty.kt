/*
 * Holds the property keys used in event maps as constant strings, so every caller uses the same
 * spelling. AnalyticsEvents.result fills PAGE, ACTION and RESULT itself.
 */
package com.brivirio.billiard.core.analytics

object AnalyticsProperty {
    const val PAGE = "page"
    const val ACTION = "action"
    const val RESULT = "result"
    const val SOURCE = "source"
    const val TARGET_ID = "target_id"
    const val TARGET_TYPE = "target_type"
    const val CONTENT_ID = "content_id"
    const val CONTENT_TYPE = "content_type"
    const val POSITION = "position"
    const val QUERY_LENGTH = "query_length"
    const val LOGIN_METHOD = "login_method"
    const val SHARE_CHANNEL = "share_channel"
    const val ERROR_CATEGORY = "error_category"
    const val ERROR_CODE = "error_code"
    const val RESULT_COUNT = "result_count"
}
