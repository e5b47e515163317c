/*
 * Menu action identified by key, with a title and an optional subtitle defaulting to empty.
 */
package com.brivirio.billiard.core.data.repository

data class MatchMenuAction(
    val key: String,
    val title: String,
    val subtitle: String = ""
)
