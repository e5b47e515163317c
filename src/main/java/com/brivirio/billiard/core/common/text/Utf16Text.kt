package com.brivirio.billiard.core.common.text

/** 按 UTF-16 码元计的长度（与服务端的字数上限一致） */
fun String.utf16Length(): Int = length

/** 截取至多 [maxLength] 个 UTF-16 码元，不拆开代理对 */
fun String.takeUtf16Text(maxLength: Int): String {
    if (length <= maxLength) return this
    val end = if (maxLength > 0 && this[maxLength - 1].isHighSurrogate()) maxLength - 1 else maxLength
    return substring(0, end.coerceAtLeast(0))
}
