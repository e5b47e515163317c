/*
 * Holds one contest entry decoded by kotlinx.serialization as a flat record of names, season,
 * event type, status, time strings, location and media links.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes, leaving that field as
 * an empty string, zero or false instead of failing.
 */
@Serializable
data class ContestItemResp(
    val eventCanonicalId: String = "",
    val sourcePlatform: String = "",
    val brandName: String = "",
    val eventName: String = "",
    val enName: String = "",
    val seasonName: String = "",
    val seasonYear: Int = 0,
    val eventLevel: String = "",
    val eventType: String = "",
    val gameType: String = "",
    val status: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val inProgress: Boolean = false,
    val finished: Boolean = false,
    val province: String = "",
    val city: String = "",
    val venue: String = "",
    val address: String = "",
    val coverUrl: String = "",
    val promotionalUrl: String = "",
    val locationLabel: String = "",
    val seriesId: String = "",
    val seriesName: String = "",
)
