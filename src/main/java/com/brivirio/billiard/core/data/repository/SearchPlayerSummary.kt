/*
 * Player record that needs only id and name; every other field defaults to an empty string.
 */
package com.brivirio.billiard.core.data.repository

data class SearchPlayerSummary(
    val id: String,
    val name: String,
    val avatarUrl: String = "",
    val englishName: String = "",
    val nationality: String = "",
    val flagUrl: String = ""
)
