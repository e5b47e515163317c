/*
 * Pairs an event platform's name with its code, both held as plain strings.
 */
package com.brivirio.billiard.core.data.repository

data class EventPlatform(
    val name: String = "",
    val code: String = ""
)
