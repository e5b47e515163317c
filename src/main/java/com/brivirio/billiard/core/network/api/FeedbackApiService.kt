/*
 * Declares the Retrofit calls behind feedback and help: submitting feedback, paging past feedback
 * records, fetching help contact details, and listing or searching help questions. Every call is a
 * POST with a request body. fetchHelpContact has no input of its own, but it still sends an
 * EmptyReq.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.FeedbackRecordDto
import com.brivirio.billiard.core.network.dto.FeedbackRecordListReq
import com.brivirio.billiard.core.network.dto.FeedbackReq
import com.brivirio.billiard.core.network.dto.HelpContactDto
import com.brivirio.billiard.core.network.dto.PageDto
import com.brivirio.billiard.core.network.dto.QuestionDto
import com.brivirio.billiard.core.network.dto.QuestionListReq
import com.brivirio.billiard.core.network.dto.QuestionSearchReq
import retrofit2.http.Body
import retrofit2.http.POST

interface FeedbackApiService {
    @POST("feedback/submit")
    suspend fun submitFeedback(@Body req: FeedbackReq): BaseResponse<Unit>

    /**
     * Records come back in a PageDto, so this call pages. The question calls below return a plain
     * list and do not.
     */
    @POST("feedback/page")
    suspend fun fetchFeedbackRecords(@Body req: FeedbackRecordListReq): BaseResponse<PageDto<FeedbackRecordDto>>

    @POST("help/contact")
    suspend fun fetchHelpContact(@Body req: EmptyReq): BaseResponse<HelpContactDto>

    /**
     * Questions arrive as a plain List, not a PageDto, so there is no page information in the
     * response for either question call.
     */
    @POST("help/questions")
    suspend fun fetchQuestions(@Body req: QuestionListReq): BaseResponse<List<QuestionDto>>

    @POST("help/questions/search")
    suspend fun searchQuestions(@Body req: QuestionSearchReq): BaseResponse<List<QuestionDto>>
}
