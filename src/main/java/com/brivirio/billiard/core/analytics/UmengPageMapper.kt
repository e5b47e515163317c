/*
 * Normalizes raw page names to the canonical ids in UmengPages and picks a display name for page
 * collection.
 */
package com.brivirio.billiard.core.analytics

internal object UmengPageMapper {
    /**
     * Input is trimmed first, so " home " gives "home". Canonical ids pass through, listed aliases
     * map to their id, and blank or unknown input gives null.
     */
    fun toPageId(raw: String?): String? =
        when (raw?.trim().orEmpty()) {
            "" -> null
            in UmengPages.ALL -> raw!!.trim()
            "main", "news_home" -> UmengPages.HOME
            "news_detail" -> UmengPages.ARTICLE_DETAIL
            "video_player" -> UmengPages.VIDEO_DETAIL
            "match_home" -> UmengPages.MATCH_LIST
            "tournament_home", "tournament_data" -> UmengPages.TOURNAMENT_LIST
            "player_home", "data_home" -> UmengPages.PLAYER_LIST
            "player_profile" -> UmengPages.PLAYER_DETAIL
            "search" -> UmengPages.SEARCH_RESULT
            "mine_history" -> UmengPages.VIEW_HISTORY
            "mine_booking" -> UmengPages.REMINDER_BOOK
            else -> null
        }

    /**
     * For example, ("  ", " MainActivity ") returns "MainActivity", and blank values for both give
     * "Activity".
     */
    fun toCollectionName(definedPageName: String?, activityName: String): String =
        definedPageName?.trim()?.takeIf { it.isNotEmpty() } ?: activityName.trim().ifEmpty { "Activity" }

    /**
     * Unlike toPageId, unknown values become OTHER instead of null, and OTHER itself is kept even
     * though it isn't in UmengPages.ALL.
     */
    fun toSourcePageId(raw: String?): String? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) return null
        if (value == UmengPages.OTHER) return UmengPages.OTHER
        return toPageId(value) ?: UmengPages.OTHER
    }
}
