/*
 * Lists the outcomes of launching WeChat login. wechatLaunchFallbackPlan sets exactly one of the
 * plan's two flags: a resumed page schedules the no-pause timeout, and any other page waits for
 * the return.
 */
package com.brivirio.billiard.feature.auth.sdk

enum class WechatLaunchResult { Started, NotInstalled, PrivacyRequired, Failed }

/**
 * 拉起微信后的兜底计划：页面仍在前台时等待"未离开"超时；已不在前台时视为已离开，
 * 回到前台后再走短兜底。
 */
data class WechatLaunchFallbackPlan(
    val awaitingExternalReturn: Boolean,
    val scheduleNoPauseTimeout: Boolean,
)

fun wechatLaunchFallbackPlan(isResumed: Boolean): WechatLaunchFallbackPlan =
    WechatLaunchFallbackPlan(awaitingExternalReturn = !isResumed, scheduleNoPauseTimeout = isResumed)
