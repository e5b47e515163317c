/*
 * A suspending Boolean identity that fits any suspend (Boolean) -> Boolean slot.
 */
package com.brivirio.billiard

/**
 * 挂起的 Boolean 恒等函数，原样返回传入的值。
 */
internal class BooleanPassThrough : suspend (Boolean) -> Boolean {
    override suspend fun invoke(flag: Boolean): Boolean = flag
}
