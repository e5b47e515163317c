/*
 * Sealed result type: callers match Success, which carries a value, or Failure, which carries a
 * code and a description.
 */
package com.brivirio.billiard.core.im.push

/**
 * 推送调用结果：成功时携带返回值，失败时携带错误码与描述。
 */
sealed interface TencentPushResult<out T> {
    data class Success<T>(val value: T) : TencentPushResult<T>

    data class Failure(val code: Int, val description: String = "") : TencentPushResult<Nothing>
}
