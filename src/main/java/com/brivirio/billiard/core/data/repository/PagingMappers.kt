/*
 * Converts a PageDto, which may be null, into a PagedResult. The mapper overload maps the list and
 * hands it to the items overload. That overload passes the response's page fields as Longs to
 * strictPagedResult, where values out of range give way to the caller's fallbacks.
 * emptyPagedResult takes the same path with no response.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.PageDto

internal fun <D, T> PageDto<D>?.toPagedResult(
    fallbackPageNum: Int,
    fallbackPageSize: Int,
    mapper: (D) -> T
): PagedResult<T> {
    // A null receiver or a null list gives an empty list, so mapper is never called.
    val items = this?.list.orEmpty().map(mapper)
    return toPagedResult(
        items = items,
        fallbackPageNum = fallbackPageNum,
        fallbackPageSize = fallbackPageSize
    )
}

internal fun <T> PageDto<*>?.toPagedResult(
    items: List<T>,
    fallbackPageNum: Int,
    fallbackPageSize: Int
): PagedResult<T> {
    return strictPagedResult(
        items = items,
        fallbackPageNum = fallbackPageNum,
        fallbackPageSize = fallbackPageSize,
        responsePageNum = this?.pageNum?.toLong(),
        responsePageSize = this?.pageSize?.toLong(),
        total = this?.total?.toLong(),
        last = this?.last
    )
}

/**
 * 根据响应中的分页字段构造 [PagedResult].
 * 页码不小于 fallbackPageNum 且在 Int 范围内、页大小在 1..Int.MAX_VALUE 内时才采用响应值, 否则使用回退值.
 * total 缺失时取 items 数量; 仅当 last 明确为 false 时 hasMore 为 true.
 */
internal fun <T> strictPagedResult(
    items: List<T>,
    fallbackPageNum: Int,
    fallbackPageSize: Int,
    responsePageNum: Long?,
    responsePageSize: Long?,
    total: Long?,
    last: Boolean?
): PagedResult<T> {
    // The range check is done on Longs, before toInt, so large values cannot overflow. Example:
    // with fallbackPageNum 1, a response page of 0 falls back to 1, while a page of 3 is kept.
    val safePageNum = responsePageNum?.takeIf { it in fallbackPageNum.toLong()..Int.MAX_VALUE.toLong() }?.toInt()
        ?: fallbackPageNum
    // A response size of 0 or below falls back to fallbackPageSize.
    val safePageSize = responsePageSize?.takeIf { it in 1..Int.MAX_VALUE.toLong() }?.toInt()
        ?: fallbackPageSize
    val safeTotal = total ?: items.size.toLong()
    return PagedResult(
        items = items,
        pageNum = safePageNum,
        pageSize = safePageSize,
        total = safeTotal,
        hasMore = last == false
    )
}

/**
 * Because total is 0 and last is null, the result keeps the given page number and size, and
 * hasMore is false.
 */
internal fun <T> emptyPagedResult(
    pageNum: Int,
    pageSize: Int
): PagedResult<T> {
    return strictPagedResult(
        items = emptyList<T>(),
        fallbackPageNum = pageNum,
        fallbackPageSize = pageSize,
        responsePageNum = null,
        responsePageSize = null,
        total = 0L,
        last = null
    )
}
