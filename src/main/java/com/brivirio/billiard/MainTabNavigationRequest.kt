package com.brivirio.billiard

/**
 * 底部 Tab 编程跳转请求。
 */
data class MainTabNavigationRequest(
    val id: Long,
    val destination: MainTabDestination,
)
