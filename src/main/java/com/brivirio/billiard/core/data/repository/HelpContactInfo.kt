/*
 * Groups three help-contact text fields, each optional with a default.
 */
package com.brivirio.billiard.core.data.repository

data class HelpContactInfo(
    val hotline: String = "",
    val serviceHours: String = "",
    val email: String = ""
)
