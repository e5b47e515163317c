/*
 * Maps integer push rule codes to a closed set of rule types, keeping any unrecognized code inside
 * Unknown so the original value is not lost.
 */
package com.brivirio.billiard.core.im.push

/** 推送规则类型。 */
sealed interface ImPushRuleType {
    val code: Int

    data object SUBSCRIPTION : ImPushRuleType {
        override val code: Int = 1
    }

    data object REALTIME_EVENT : ImPushRuleType {
        override val code: Int = 2
    }

    data object OPERATION_PUSH : ImPushRuleType {
        override val code: Int = 3
    }

    data object CONTENT_DETAIL : ImPushRuleType {
        override val code: Int = 4
    }

    data class Unknown(override val code: Int) : ImPushRuleType

    companion object {
        /**
         * Codes 1 to 4 return the shared singleton objects, and any other code, for example 7,
         * yields a new Unknown(7).
         */
        fun fromCode(code: Int): ImPushRuleType = when (code) {
            1 -> SUBSCRIPTION
            2 -> REALTIME_EVENT
            3 -> OPERATION_PUSH
            4 -> CONTENT_DETAIL
            else -> Unknown(code)
        }
    }
}
