/*
 * WeChat share outcomes, where only errors carry data: an integer code and an optional message.
 */
package com.brivirio.billiard.core.social.wechat

sealed interface WechatShareEvent {
    data object Success : WechatShareEvent
    data object Cancel : WechatShareEvent
    data class Error(val code: Int, val message: String = "") : WechatShareEvent
}
