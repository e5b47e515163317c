/*
 * The three tabs the match screen can switch between: Live, All and Replay.
 */
package com.brivirio.billiard.feature.match.ui.vm

enum class MatchTab { Live, All, Replay }
