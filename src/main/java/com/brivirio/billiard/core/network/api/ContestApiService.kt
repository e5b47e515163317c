/*
 * Declares the Retrofit calls for events: paged event lists, stages, history, groups, platforms,
 * and per-event tabs, timeline and regulation detail. The older calls post request objects as
 * bodies. The newer calls pass everything as query parameters, and the per-event calls are keyed
 * by eventCanonicalId. All are suspend functions returning BaseResponse, with paged results in
 * PageDto or EventHistoryV2PageResp.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.ContestHistoryItemResp
import com.brivirio.billiard.core.network.dto.ContestHistoryListReq
import com.brivirio.billiard.core.network.dto.ContestItemResp
import com.brivirio.billiard.core.network.dto.ContestListReq
import com.brivirio.billiard.core.network.dto.ContestStageItemResp
import com.brivirio.billiard.core.network.dto.ContestStageListReq
import com.brivirio.billiard.core.network.dto.EventGroupItemResp
import com.brivirio.billiard.core.network.dto.EventHistoryV2PageResp
import com.brivirio.billiard.core.network.dto.EventPlatformItemResp
import com.brivirio.billiard.core.network.dto.EventRegulationDetailResp
import com.brivirio.billiard.core.network.dto.EventTabStatusResp
import com.brivirio.billiard.core.network.dto.EventTimelineResp
import com.brivirio.billiard.core.network.dto.PageDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ContestApiService {
    @POST("event/page")
    suspend fun fetchContestList(@Body req: ContestListReq): BaseResponse<PageDto<ContestItemResp>>

    @POST("event/stage/list")
    suspend fun fetchContestStageList(@Body req: ContestStageListReq): BaseResponse<List<ContestStageItemResp>>

    @Deprecated("使用 fetchContestHistoryV2 替代，旧版 POST 接口已弃用")
    @POST("event/history/page")
    suspend fun fetchContestHistory(@Body req: ContestHistoryListReq): BaseResponse<PageDto<ContestHistoryItemResp>>

    /**
     * Shares the path event/history/page with the deprecated POST above but uses GET, so the HTTP
     * method alone decides which one is hit. Callers that leave out paging get page 1 with 10
     * items. Retrofit leaves null query values out of the URL, so null orderByColumn, isAsc or
     * seriesId are simply not sent. seriesId has no default, so every caller must pass it, even
     * when the value is null.
     */
    @GET("event/history/page")
    suspend fun fetchContestHistoryV2(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
        @Query("orderByColumn") orderByColumn: String? = null,
        @Query("isAsc") isAsc: String? = null,
        @Query("seriesId") seriesId: String?
    ): BaseResponse<EventHistoryV2PageResp>

    /**
     * gameType defaults to null, which leaves it out of the query string, so a bare call asks for
     * groups without that filter.
     */
    @GET("event/group/list")
    suspend fun fetchEventGroupList(@Query("gameType") gameType: String? = null): BaseResponse<List<EventGroupItemResp>>

    @GET("event/platform/list")
    suspend fun fetchEventPlatformList(): BaseResponse<List<EventPlatformItemResp>>

    /**
     * Tabs, timeline and regulation detail each need a non-null eventCanonicalId, so none of them
     * can be called before an event is picked.
     */
    @GET("event/tabs")
    suspend fun fetchEventTabs(@Query("eventCanonicalId") eventCanonicalId: String): BaseResponse<List<EventTabStatusResp>>

    @GET("event/timeline")
    suspend fun fetchEventTimeline(@Query("eventCanonicalId") eventCanonicalId: String): BaseResponse<EventTimelineResp>

    @GET("event/regulation/detail")
    suspend fun fetchEventRegulationDetail(@Query("eventCanonicalId") eventCanonicalId: String): BaseResponse<EventRegulationDetailResp>
}
