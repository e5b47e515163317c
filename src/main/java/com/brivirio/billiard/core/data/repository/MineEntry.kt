/*
 * Wraps a single MineEntryType, so data class equality compares only that type.
 */
package com.brivirio.billiard.core.data.repository

data class MineEntry(
    val type: MineEntryType,
)
