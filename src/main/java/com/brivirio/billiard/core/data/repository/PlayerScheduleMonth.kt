/*
 * Groups a player's schedule matches under one month string label.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerScheduleMonth(
    val month: String,
    val matches: List<PlayerScheduleMatch>,
)
