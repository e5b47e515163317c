package com.brivirio.billiard.core.data.repository

/**
 * Each value holds the upper-case string form.
 */
internal enum class SearchQueryType(val value: String) {
    Comprehensive(value = "COMPREHENSIVE"),
    Player(value = "PLAYER"),
    Battle(value = "BATTLE"),
    Event(value = "EVENT"),
    News(value = "NEWS"),
    Video(value = "VIDEO")
}
