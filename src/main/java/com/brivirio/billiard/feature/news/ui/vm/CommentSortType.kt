/*
 * Lists three comment orderings, each paired with a fixed integer value.
 */
package com.brivirio.billiard.feature.news.ui.vm

enum class CommentSortType(val value: Int) {
    LATEST(1),
    EARLIEST(2),
    HOTTEST(3),
}
