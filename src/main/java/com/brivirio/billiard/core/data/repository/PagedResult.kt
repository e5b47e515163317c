/*
 * Carries one page of items with its page number, size, total, a has-more flag and optional cursor
 * fields.
 */
package com.brivirio.billiard.core.data.repository

data class PagedResult<T>(
    val items: List<T>,
    val pageNum: Int,
    val pageSize: Int,
    val total: Long,
    val hasMore: Boolean,
    /** 游标分页: 下一页起始时间 */
    val nextTime: String? = null,
    val nextId: String? = null,
    val commentCount: Int? = null
)
