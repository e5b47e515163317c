/*
 * Wraps an outcome as a success value or a failure code. Failure uses Nothing, so covariance lets
 * it fit any result type.
 */
package com.brivirio.billiard.core.im

sealed interface TencentImResult<out T> {
    data class Success<T>(val value: T) : TencentImResult<T>
    data class Failure(
        val code: Int,
        val description: String = ""
    ) : TencentImResult<Nothing>
}
