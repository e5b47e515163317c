/*
 * Lists the analytics event names, each paired with a fixed lowercase snake_case id string. Most
 * of them are result events ending in _result, and the rest cover tab clicks, detail entry, search
 * submission, search result clicks and load errors.
 */
package com.brivirio.billiard.core.analytics

enum class AnalyticsEventName(val id: String) {
    TAB_CLICK("tab_click"),
    DETAIL_ENTER("detail_enter"),
    SEARCH_SUBMIT("search_submit"),
    SEARCH_RESULT_CLICK("search_result_click"),
    LOGIN_RESULT("login_result"),
    ACCOUNT_ACTION_RESULT("account_action_result"),
    FAVORITE_RESULT("favorite_result"),
    FOLLOW_RESULT("follow_result"),
    RESERVATION_RESULT("reservation_result"),
    COMMENT_SUBMIT_RESULT("comment_submit_result"),
    COMMENT_LIKE_RESULT("comment_like_result"),
    CHAT_SEND_RESULT("chat_send_result"),
    SHARE_RESULT("share_result"),
    BANNER_OPEN_RESULT("banner_open_result"),
    FEEDBACK_SUBMIT_RESULT("feedback_submit_result"),
    LOAD_ERROR("load_error"),
    ULINK_ROUTE_RESULT("ulink_route_result"),
    ULINK_INSTALL_RESULT("ulink_install_result"),
}
