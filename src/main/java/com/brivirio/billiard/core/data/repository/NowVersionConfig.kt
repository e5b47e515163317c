/*
 * Version string paired with prompt text, both defaulting to empty.
 */
package com.brivirio.billiard.core.data.repository

data class NowVersionConfig(
    val version: String = "",
    val promptContent: String = "",
)
