/*
 * WeChat authorization outcomes: success carries a code string, and errors carry an integer code
 * and a message.
 */
package com.brivirio.billiard.core.social.wechat

sealed interface WechatAuthEvent {
    data class Success(val code: String) : WechatAuthEvent
    data object Cancel : WechatAuthEvent
    data class Error(val code: Int, val message: String = "") : WechatAuthEvent
}
