/*
 * Unpaged reply comments, with an optional parent comment that defaults to null.
 */
package com.brivirio.billiard.core.data.repository

data class NewsRepliesResult(
    val replies: List<NewsComment>,
    val parentComment: NewsComment? = null
)
