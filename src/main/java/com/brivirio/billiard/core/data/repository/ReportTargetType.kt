/*
 * Kinds of report target, each mapped to an integer code 1 to 5.
 */
package com.brivirio.billiard.core.data.repository

/** 举报目标类型 */
enum class ReportTargetType(val code: Int) {
    News(1),
    Comment(2),
    User(3),
    Content(4),
    Match(5)
}
