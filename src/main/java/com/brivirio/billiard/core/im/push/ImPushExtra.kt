package com.brivirio.billiard.core.im.push

/**
 * 运行时强类型扩展字段。
 */
data class ImPushExtra(
    val pushType: ImPushRuleType? = null,
    val eventType: ImPushMessageType? = null,
    val landingPageType: ImPushLandingPageType? = null,
)
