package com.brivirio.billiard.core.data.repository

/** An event group of a season ranking. */
data class RankingGroup(
    val id: String,
    val name: String,
)
