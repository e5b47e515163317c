package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * 推荐复盘列表请求。
 *
 * 字段含义：
 * - [pageNum]：页码
 * - [pageSize]：每页条数
 * - [orderByColumn] / [isAsc]：排序字段
 * - [sourcePlatform]：平台过滤；为 null 时不写入请求体。
 *
 * 所有字段均有默认值，便于调用方最小化构造。
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MatchReplayRecommendPageReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = "",
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val sourcePlatform: String? = null,
)
