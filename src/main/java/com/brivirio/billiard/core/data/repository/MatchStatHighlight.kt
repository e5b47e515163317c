/*
 * Three-way side choice for a match statistic highlight: Left, Right, or None for neither side.
 */
package com.brivirio.billiard.core.data.repository

enum class MatchStatHighlight {
    Left,
    Right,
    None
}
