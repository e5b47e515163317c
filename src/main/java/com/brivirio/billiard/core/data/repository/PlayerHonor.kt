/*
 * Holds one honor record, where every field, including occurTime, is a non-null string.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerHonor(
    val type: String,
    val gameType: String,
    val title: String,
    val content: String,
    val occurTime: String
)
