/*
 * Maps integer landing-page codes to a closed set of known page types, and any code outside 1 to 4
 * becomes Unknown, which keeps the number.
 */
package com.brivirio.billiard.core.im.push

sealed interface ImPushLandingPageType {
    val code: Int

    data object MATCH_DETAIL : ImPushLandingPageType { override val code = 1 }
    data object NEWS_DETAIL : ImPushLandingPageType { override val code = 2 }
    data object PICTURE_AND_TEXT_DETAILS : ImPushLandingPageType { override val code = 3 }
    data object CONTENT_VIDEO_DETAIL : ImPushLandingPageType { override val code = 4 }
    data class Unknown(override val code: Int) : ImPushLandingPageType

    companion object {
        /**
         * A code that is not listed, such as 0 or 7, yields a new Unknown(code) instead of
         * failing, and its code property still returns that number.
         */
        fun fromCode(code: Int): ImPushLandingPageType = when (code) {
            1 -> MATCH_DETAIL
            2 -> NEWS_DETAIL
            3 -> PICTURE_AND_TEXT_DETAILS
            4 -> CONTENT_VIDEO_DETAIL
            else -> Unknown(code)
        }
    }
}
