/*
 * Turns the integer business type of an IM push into a fixed set of objects, and keeps any code
 * outside 1 to 4 in Unknown.
 */
package com.brivirio.billiard.core.im.push

sealed interface ImPushBizType {
    val code: Int

    data object CONTENT : ImPushBizType {
        override val code: Int = 4
    }

    data object MATCH : ImPushBizType {
        override val code: Int = 2
    }

    data object NEWS : ImPushBizType {
        override val code: Int = 1
    }

    data object OPERATION : ImPushBizType {
        override val code: Int = 3
    }

    data class Unknown(
        override val code: Int,
    ) : ImPushBizType

    companion object {
        /**
         * For example, fromCode(4) gives CONTENT and fromCode(9) gives Unknown(9), whose code is
         * still 9.
         */
        fun fromCode(code: Int): ImPushBizType {
            return when (code) {
                1 -> NEWS
                2 -> MATCH
                3 -> OPERATION
                4 -> CONTENT
                else -> Unknown(code)
            }
        }
    }
}
