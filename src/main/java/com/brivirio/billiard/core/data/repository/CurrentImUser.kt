/*
 * Identifies a user by id, nickname and avatar URL.
 */
package com.brivirio.billiard.core.data.repository

data class CurrentImUser(
    val userId: String,
    val nickname: String,
    val avatarUrl: String
)
