/*
 * One page of reply comments, with the parent comment attached or null by default.
 */
package com.brivirio.billiard.core.data.repository

data class NewsRepliesPagedResult(
    val page: PagedResult<NewsComment>,
    val parentComment: NewsComment? = null
)
