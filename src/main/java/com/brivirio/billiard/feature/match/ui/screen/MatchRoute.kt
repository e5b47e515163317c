/*
 * Holds the navigation route string for the match module's destination.
 */
package com.brivirio.billiard.feature.match.ui.screen

/**
 * 比赛模块导航路由定义。
 */
data object MatchRoute {
    const val route: String = "match"
}
