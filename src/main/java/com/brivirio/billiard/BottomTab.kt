/*
 * Describes one bottom-bar tab. owns reports whether a non-null route belongs to this tab, which
 * by default means only its own route.
 */
package com.brivirio.billiard

/** 底部主导航标签项。 */
data class BottomTab(
    val destination: MainTabDestination,
    val route: String,
    val labelRes: Int,
    val selectedIcon: Int,
    val unselectedIcon: Int,
    val requiresPrivacyConsent: Boolean,
    val ownedRoutes: Set<String> = setOf(route),
    val selectedLabelRes: Int? = null,
) {
    fun owns(route: String?): Boolean = route != null && route in ownedRoutes
}
