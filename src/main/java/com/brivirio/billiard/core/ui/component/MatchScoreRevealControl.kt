/*
 * Holds a score's hidden state and the callback that reveals it.
 */
package com.brivirio.billiard.core.ui.component

data class MatchScoreRevealControl(
    val hidden: Boolean,
    val onReveal: () -> Unit,
)
