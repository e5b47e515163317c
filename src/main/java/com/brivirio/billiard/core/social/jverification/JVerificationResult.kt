/*
 * Closed set of outcomes for a verification flow, so callers can match every case; failure cases
 * record the stage they reached.
 */
package com.brivirio.billiard.core.social.jverification

/**
 * Declaring T as out lets the Nothing-typed cases stand for any JVerificationResult<T>.
 */
sealed interface JVerificationResult<out T> {
    data class Success<T>(val value: T) : JVerificationResult<T>
    data object Cancelled : JVerificationResult<Nothing>
    data class Alternative(
        val method: JVerificationAlternative,
        val agreementChecked: Boolean = false,
    ) : JVerificationResult<Nothing>

    data class Unsupported(
        val stage: JVerificationStage,
        val code: Int? = null,
    ) : JVerificationResult<Nothing>

    data class Error(
        val stage: JVerificationStage,
        val code: Int? = null,
        val message: String = "",
        val retryable: Boolean,
    ) : JVerificationResult<Nothing>
}
