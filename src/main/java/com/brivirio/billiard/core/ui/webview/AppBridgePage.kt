package com.brivirio.billiard.core.ui.webview

/** Page identifiers used by the bridge. */
object AppBridgePage {
    /** Battle detail page. */
    const val BATTLE_DETAIL = "battleDetail"
}
