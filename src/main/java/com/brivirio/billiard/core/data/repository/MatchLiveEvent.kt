/*
 * Timeline event record keeping time as a String; isFinish defaults to false.
 */
package com.brivirio.billiard.core.data.repository

data class MatchLiveEvent(
    val id: String,
    val time: String,
    val title: String,
    val description: String,
    val isFinish: Boolean = false
)
