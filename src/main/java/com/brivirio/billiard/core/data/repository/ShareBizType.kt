/*
 * Kinds of item a share record can point at, each with a fixed integer code.
 */
package com.brivirio.billiard.core.data.repository

enum class ShareBizType(val code: Int) {
    News(0),
    Content(1),
}
