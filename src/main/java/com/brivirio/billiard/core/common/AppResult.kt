package com.brivirio.billiard.core.common

/**
 * AppResult 是统一返回类型。
 *
 * 设计约束：
 * - sealed interface 可完全穷举
 * - Success 携带业务成功值，Failure 携带 AppError，不携带原始异常
 */
sealed interface AppResult<out T> {
    data class Success<T>(val value: T) : AppResult<T>
    /**
     * Failure is AppResult<Nothing>, so it fits any AppResult<T>.
     */
    data class Failure(val error: AppError) : AppResult<Nothing>
}
