package com.brivirio.billiard.feature.auth.ui.screen

/**
 * 登录页的导航目的地（route）。
 */
data object AuthRoute {
    // 导航路由字符串。
    const val route = "auth"
}
