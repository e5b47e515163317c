/*
 * Enumerates three media modes: None, Live and Replay.
 */
package com.brivirio.billiard.feature.match.ui.vm

enum class MatchDetailMediaMode {
    None,
    Live,
    Replay,
}
