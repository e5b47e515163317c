/*
 * Holds one player search result's display fields as plain strings, including avatar and flag
 * URLs.
 */
package com.brivirio.billiard.feature.data.ui.vm

data class SearchPlayerUi(
    val id: String,
    val name: String,
    val avatarUrl: String,
    val englishName: String,
    val nationality: String,
    val flagUrl: String
)
