/*
 * Pairs each tracked content kind with its integer code.
 */
package com.brivirio.billiard.core.data.repository

enum class TrackBizType(val code: Int) {
    NewsDetail(0),
    VideoNews(1),
}
