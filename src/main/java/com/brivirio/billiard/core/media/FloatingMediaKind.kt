/*
 * Tells a floating session's live stream apart from a replay.
 */
package com.brivirio.billiard.core.media

enum class FloatingMediaKind {
    Live,
    Replay,
}
