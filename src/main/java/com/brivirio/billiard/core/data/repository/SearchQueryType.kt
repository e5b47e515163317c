package com.brivirio.billiard.core.data.repository

/**
 * Private to this file. Each value holds the upper-case string form.
 */
private enum class SearchQueryType(val value: String) {
    Comprehensive(value = "COMPREHENSIVE"),
    Player(value = "PLAYER"),
    Battle(value = "BATTLE"),
    Event(value = "EVENT"),
    News(value = "NEWS"),
    Video(value = "VIDEO")
}
