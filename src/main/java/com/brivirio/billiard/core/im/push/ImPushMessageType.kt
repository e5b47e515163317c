/*
 * Maps numeric push type codes to named kinds. Codes 1 through 8 and 100 each have a singleton
 * object, and any other code becomes Unknown, which keeps the number. Because code is part of the
 * interface, every kind, known or not, can report its wire value.
 */
package com.brivirio.billiard.core.im.push

sealed interface ImPushMessageType {
    val code: Int

    data object PRE_MATCH : ImPushMessageType {
        override val code: Int = 1
    }
    data object MATCH_START : ImPushMessageType {
        override val code: Int = 2
    }
    data object MATCH_POINT : ImPushMessageType {
        override val code: Int = 3
    }
    data object KEY_FRAME_SCORE : ImPushMessageType {
        override val code: Int = 4
    }
    data object MATCH_REPORT : ImPushMessageType {
        override val code: Int = 5
    }
    data object FOLLOWED_PLAYER_NEWS : ImPushMessageType {
        override val code: Int = 6
    }
    data object IMAGE_TEXT : ImPushMessageType {
        override val code: Int = 7
    }
    data object VIDEO : ImPushMessageType {
        override val code: Int = 8
    }
    data object OPERATION : ImPushMessageType {
        override val code: Int = 100
    }
    /**
     * Holds codes without a named kind; for example, fromCode(9) gives Unknown(9), whose code is
     * still 9.
     */
    data class Unknown(override val code: Int) : ImPushMessageType

    companion object {
        /**
         * Must match the code each object declares. A new kind needs both an object and a branch
         * here, or its code decodes as Unknown.
         */
        fun fromCode(code: Int): ImPushMessageType = when (code) {
            1 -> PRE_MATCH
            2 -> MATCH_START
            3 -> MATCH_POINT
            4 -> KEY_FRAME_SCORE
            5 -> MATCH_REPORT
            6 -> FOLLOWED_PLAYER_NEWS
            7 -> IMAGE_TEXT
            8 -> VIDEO
            100 -> OPERATION
            else -> Unknown(code)
        }
    }
}
