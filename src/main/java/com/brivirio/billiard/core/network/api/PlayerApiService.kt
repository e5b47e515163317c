/*
 * Groups the player endpoints: player listing, statistics and head-to-head comparison, profile
 * detail, follow list and follow toggle, plus the battle endpoints for a player's current match
 * and paged match history. Every call is a suspend Retrofit function returning BaseResponse, so it
 * must run inside a coroutine.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.FollowToggleReq
import com.brivirio.billiard.core.network.dto.FollowToggleResp
import com.brivirio.billiard.core.network.dto.MatchScheduleItemResp
import com.brivirio.billiard.core.network.dto.PageDto
import com.brivirio.billiard.core.network.dto.PlayerCurrentMatchReq
import com.brivirio.billiard.core.network.dto.PlayerDetailReq
import com.brivirio.billiard.core.network.dto.PlayerDetailResp
import com.brivirio.billiard.core.network.dto.PlayerFollowDto
import com.brivirio.billiard.core.network.dto.PlayerFollowListReq
import com.brivirio.billiard.core.network.dto.PlayerGameStatResp
import com.brivirio.billiard.core.network.dto.PlayerListItemResp
import com.brivirio.billiard.core.network.dto.PlayerMatchHistoryMonthGroupResp
import com.brivirio.billiard.core.network.dto.PlayerMatchHistoryReq
import com.brivirio.billiard.core.network.dto.PlayerStatCompareReq
import com.brivirio.billiard.core.network.dto.PlayerStatCompareResp
import com.brivirio.billiard.core.network.dto.PlayerStatReq

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PlayerApiService {

    /**
     * The only GET here; Retrofit leaves a null query parameter out of the URL, so calling with no
     * arguments sends neither keyword nor gameType.
     */
    @GET("player/list")
    suspend fun fetchPlayerList(
        @Query("keyword") keyword: String? = null,
        @Query("gameType") gameType: String? = null
    ): BaseResponse<List<PlayerListItemResp>>

    @POST("player/stat")
    suspend fun fetchPlayerStat(
        @Body req: PlayerStatReq
    ): BaseResponse<PlayerGameStatResp>

    @POST("player/stat/compare")
    suspend fun fetchPlayerStatCompare(
        @Body req: PlayerStatCompareReq
    ): BaseResponse<PlayerStatCompareResp>

    @POST("player/detail")
    suspend fun fetchPlayerDetail(
        @Body req: PlayerDetailReq
    ): BaseResponse<PlayerDetailResp>

    /**
     * Paging can only travel inside PlayerFollowListReq, since this POST takes no query
     * parameters, and the result comes back as a PageDto.
     */
    @POST("player/follow/page")
    suspend fun fetchFollowList(
        @Body req: PlayerFollowListReq
    ): BaseResponse<PageDto<PlayerFollowDto>>

    @POST("player/follow/toggle")
    suspend fun toggleFollow(
        @Body req: FollowToggleReq
    ): BaseResponse<FollowToggleResp>

    /**
     * The data type is nullable, so a successful response may carry no match, and callers must
     * treat null data apart from a failed request.
     */
    @POST("battle/player/current")
    suspend fun fetchPlayerCurrentMatch(
        @Body req: PlayerCurrentMatchReq
    ): BaseResponse<MatchScheduleItemResp?>

    /**
     * Page items are PlayerMatchHistoryMonthGroupResp values rather than single
     * MatchScheduleItemResp entries like the current-match call returns.
     */
    @POST("battle/player/history/page")
    suspend fun fetchPlayerMatchHistory(
        @Body req: PlayerMatchHistoryReq
    ): BaseResponse<PageDto<PlayerMatchHistoryMonthGroupResp>>
}
