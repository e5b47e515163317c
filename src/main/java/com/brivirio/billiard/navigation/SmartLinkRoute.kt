/*
 * Pairs the matched route name with the in-app page it opens.
 */
package com.brivirio.billiard.navigation

import com.brivirio.billiard.core.navigation.InAppPage

data class SmartLinkRoute(
    val routeName: String,
    val page: InAppPage,
)
