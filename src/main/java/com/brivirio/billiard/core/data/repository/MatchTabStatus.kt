package com.brivirio.billiard.core.data.repository

/** A tab of the match detail page, as the server lists it. */
data class MatchTabStatus(
    val code: String,
    val name: String,
)
