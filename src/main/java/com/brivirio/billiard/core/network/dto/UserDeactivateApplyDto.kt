/*
 * Serializable deactivation state: each absent key decodes to its default of false, empty strings,
 * or seven cooling days.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDeactivateApplyDto(
    val deactivatePending: Boolean = false,
    val applyTime: String = "",
    val executeTime: String = "",
    val coolingDays: Int = 7
)
