/*
 * Declares the Retrofit calls for battles: schedules, reservations, recommended and replay lists,
 * a player's event battles, detail, timeline, join-and-tabs data, reservation toggling and player
 * support. Paging comes in three shapes. PageDto is used for numbered pages and DateCursorPageDto
 * for the posted schedule and reservation lists. The GET schedule call returns
 * BattleScheduleV2PageResp and takes its position as cursorTime, cursorId and direction query
 * values. Every call is a suspend function wrapped in BaseResponse.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.BattleJoinAndTabsResp
import com.brivirio.billiard.core.network.dto.BattleScheduleV2PageResp
import com.brivirio.billiard.core.network.dto.BattleSupportDto
import com.brivirio.billiard.core.network.dto.BattleSupportReq
import com.brivirio.billiard.core.network.dto.DateCursorPageDto
import com.brivirio.billiard.core.network.dto.MatchDetailReq
import com.brivirio.billiard.core.network.dto.MatchDetailResp
import com.brivirio.billiard.core.network.dto.MatchRecommendListReq
import com.brivirio.billiard.core.network.dto.MatchReplayRecommendPageReq
import com.brivirio.billiard.core.network.dto.MatchReservationListReq
import com.brivirio.billiard.core.network.dto.MatchReservationToggleReq
import com.brivirio.billiard.core.network.dto.MatchReservationToggleResp
import com.brivirio.billiard.core.network.dto.MatchScheduleItemResp
import com.brivirio.billiard.core.network.dto.MatchScheduleListReq
import com.brivirio.billiard.core.network.dto.MatchTimelineItemResp
import com.brivirio.billiard.core.network.dto.MatchTimelineListReq
import com.brivirio.billiard.core.network.dto.PageDto
import com.brivirio.billiard.core.network.dto.PlayerEventBattleGroupResp
import com.brivirio.billiard.core.network.dto.PlayerEventBattleListReq
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MatchApiService {
    /**
     * Uses the same path as the POST fetchMatchScheduleList below, so only the HTTP method tells
     * them apart. Every parameter defaults to null, and Retrofit leaves null query values out of
     * the URL. A bare call therefore sends no filters and no cursor. Later pages are requested by
     * setting cursorTime, cursorId and direction.
     */
    @GET("battle/schedule/page")
    suspend fun fetchMatchScheduleV2(
        @Query("eventCanonicalId") eventCanonicalId: String? = null,
        @Query("stageCanonicalId") stageCanonicalId: String? = null,
        @Query("sourcePlatform") sourcePlatform: String? = null,
        @Query("hasLive") hasLive: Boolean? = null,
        @Query("hasReplay") hasReplay: Boolean? = null,
        @Query("cursorTime") cursorTime: String? = null,
        @Query("cursorId") cursorId: String? = null,
        @Query("direction") direction: String? = null
    ): BaseResponse<BattleScheduleV2PageResp>

    @POST("battle/reservation/page")
    suspend fun fetchReservationList(@Body req: MatchReservationListReq): BaseResponse<DateCursorPageDto<MatchScheduleItemResp>>

    /**
     * Unlike fetchMatchRecommendReplayPage below, this takes no request and returns a plain list
     * with no paging.
     */
    @GET("battle/recommend/replay")
    suspend fun fetchMatchRecommendReplayList(): BaseResponse<List<MatchScheduleItemResp>>

    @POST("battle/recommend/replay/page")
    suspend fun fetchMatchRecommendReplayPage(@Body req: MatchReplayRecommendPageReq): BaseResponse<PageDto<MatchScheduleItemResp>>

    @POST("battle/player/event/list")
    suspend fun fetchPlayerEventBattles(@Body req: PlayerEventBattleListReq): BaseResponse<List<PlayerEventBattleGroupResp>>

    @POST("battle/recommend/page")
    suspend fun fetchMatchRecommendList(@Body req: MatchRecommendListReq): BaseResponse<PageDto<MatchScheduleItemResp>>

    /**
     * Posts to the same path as the GET fetchMatchScheduleV2 and returns a DateCursorPageDto
     * rather than BattleScheduleV2PageResp.
     */
    @POST("battle/schedule/page")
    suspend fun fetchMatchScheduleList(@Body req: MatchScheduleListReq): BaseResponse<DateCursorPageDto<MatchScheduleItemResp>>

    @POST("battle/detail")
    suspend fun fetchMatchDetail(@Body req: MatchDetailReq): BaseResponse<MatchDetailResp>

    @POST("battle/timeline/page")
    suspend fun fetchMatchTimeline(@Body req: MatchTimelineListReq): BaseResponse<PageDto<MatchTimelineItemResp>>

    /**
     * Takes its id as a query value, not a body. A non-null battleCanonicalId is required.
     */
    @GET("battle/joinAndTabs")
    suspend fun fetchMatchJoinAndTabs(@Query("battleCanonicalId") battleCanonicalId: String): BaseResponse<BattleJoinAndTabsResp>

    /**
     * Returns a MatchReservationToggleResp rather than Unit, so callers read the toggle's result
     * from the response.
     */
    @POST("battle/reservation/toggle")
    suspend fun toggleReservation(@Body req: MatchReservationToggleReq): BaseResponse<MatchReservationToggleResp>

    @POST("battle/support")
    suspend fun supportBattlePlayer(@Body req: BattleSupportReq): BaseResponse<BattleSupportDto>
}
