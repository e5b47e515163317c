/*
 * Declares ranking endpoints: paged season and event rankings fetched by POST with request bodies,
 * and a player's rank history fetched by GET with query parameters, all suspend calls wrapped in
 * BaseResponse.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.PageDto
import com.brivirio.billiard.core.network.dto.PlayerHistoryGroupResp
import com.brivirio.billiard.core.network.dto.RankEventItemResp
import com.brivirio.billiard.core.network.dto.RankEventListReq
import com.brivirio.billiard.core.network.dto.RankSeasonItemResp
import com.brivirio.billiard.core.network.dto.RankSeasonListReq

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RankApiService {

    @POST("rank/season/page")
    suspend fun fetchSeasonRank(
        @Body req: RankSeasonListReq
    ): BaseResponse<PageDto<RankSeasonItemResp>>

    @POST("rank/event/page")
    suspend fun fetchEventRank(
        @Body req: RankEventListReq
    ): BaseResponse<PageDto<RankEventItemResp>>

    /**
     * Both query parameters are non-null, so every request names a player and a year, and the
     * result is a plain list rather than a page.
     */
    @GET("rank/player/history")
    suspend fun fetchPlayerRankHistory(
        @Query("playerCanonicalId") playerCanonicalId: String,
        @Query("eventYear") eventYear: Int
    ): BaseResponse<List<PlayerHistoryGroupResp>>
}
