/*
 * Each battle search option carries a fixed uppercase apiValue string.
 */
package com.brivirio.billiard.feature.data.ui.vm

enum class SearchBattleType(val apiValue: String) {
    All("ALL"),
    Live("LIVE"),
    Replay("REPLAY")
}
