/*
 * Pairs an event tab's code with its name, both held as plain strings.
 */
package com.brivirio.billiard.core.data.repository

data class EventTab(
    val code: String = "",
    val name: String = ""
)
