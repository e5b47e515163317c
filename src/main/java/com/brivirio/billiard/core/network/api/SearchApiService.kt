/*
 * Offers keyword search through a GET with query parameters, and keeps the older body-based POST
 * search marked deprecated at warning level so existing callers still compile.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.SearchListReq
import com.brivirio.billiard.core.network.dto.SearchResultResp
import com.brivirio.billiard.core.network.dto.UnifiedSearchResultResp

import kotlin.DeprecationLevel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SearchApiService {

    /**
     * Every parameter has a default, so callers pass only what they need; pageNum defaults to 1
     * and pageSize to 10.
     */
    @GET("search/keyword/page")
    suspend fun searchKeyword(
        @Query("keyword") keyword: String = "",
        @Query("queryType") queryType: String = "",
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
        @Query("battleType") battleType: String = ""
    ): BaseResponse<UnifiedSearchResultResp>

    /** 旧搜索接口（已废弃） */
    @Deprecated("使用 searchKeyword 代替（/search/keyword/page）", level = DeprecationLevel.WARNING)
    @POST("search/pageResults")
    suspend fun search(
        @Body req: SearchListReq
    ): BaseResponse<SearchResultResp>
}
