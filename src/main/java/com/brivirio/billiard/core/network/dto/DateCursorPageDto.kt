package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 日期游标分页：`records` + `prevDate` / `nextDate`。 */
@Serializable
data class DateCursorPageDto<T>(
    val records: List<T> = emptyList(),
    val prevDate: String? = null,
    val nextDate: String? = null,
)
