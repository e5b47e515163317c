/*
 * Holds the navigation route string for the mine screen.
 */
package com.brivirio.billiard.feature.mine.ui.screen

/**
 * 我的模块路由定义。
 */
data object MineRoute {
    const val route: String = "mine"
}
