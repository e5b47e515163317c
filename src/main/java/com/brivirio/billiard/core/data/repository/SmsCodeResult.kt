package com.brivirio.billiard.core.data.repository

/**
 * Outcome of an SMS code request; testCode defaults to empty.
 */
data class SmsCodeResult(
    val sent: Boolean,
    val testCode: String = "",
)
