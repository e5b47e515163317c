/*
 * Maps numeric page-open codes, one through eight, to kinds of destination.
 */
package com.brivirio.billiard.core.navigation

enum class PageOpenType(val code: Int) {
    NO_JUMP(1),
    WEB_VIEW(2),
    OUT_APP(3),
    NEWS_DETAIL(4),
    MATCH_CHAT_ROOM(5),
    DATA_RANKING(6),
    CONTENT_NEWS_DETAIL(7),
    CONTENT_VIDEO_PLAY(8);

    companion object {
        /**
         * Scans entries in order; an unknown code yields null instead of throwing.
         */
        fun fromCode(code: Int): PageOpenType? {
            return entries.firstOrNull { it.code == code }
        }
    }
}
