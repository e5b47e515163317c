/*
 * Holds the test tag string that marks the about-update dot.
 */
package com.brivirio.billiard.feature.mine.ui.screen

internal object MineScreenTestTags {
    const val AboutUpdateDot: String = "mine_about_update_dot"
}
