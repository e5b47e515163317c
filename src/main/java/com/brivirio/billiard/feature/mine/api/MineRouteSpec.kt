/*
 * Holds the route name "mine" for the mine feature's screen.
 */
package com.brivirio.billiard.feature.mine.api

object MineRouteSpec {
    const val route = "mine"
}
