/*
 * Outcome of resolving a push route: a target in-app page, no destination at all, or an invalid
 * one.
 */
package com.brivirio.billiard.push

import com.brivirio.billiard.core.navigation.InAppPage

sealed interface PushRouteResolution {
    data class Destination(val page: InAppPage) : PushRouteResolution

    data object NoDestination : PushRouteResolution

    data object InvalidDestination : PushRouteResolution
}
