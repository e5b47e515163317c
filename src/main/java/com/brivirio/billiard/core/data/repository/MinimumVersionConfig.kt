/*
 * Pairs a version string with prompt text; both parameters are optional.
 */
package com.brivirio.billiard.core.data.repository

data class MinimumVersionConfig(
    val version: String = "",
    val promptContent: String = "",
)
