package com.brivirio.billiard.feature.data.ui.screen

/**
 * Navigation route of the Data tab.
 */
data object DataRoute {
    /**
     * This is a compile-time constant inlined at each use, so changing it affects callers only
     * after they recompile.
     */
    const val route = "data"
}
