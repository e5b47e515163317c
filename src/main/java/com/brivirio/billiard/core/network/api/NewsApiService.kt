package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.ContentCategoryDto
import com.brivirio.billiard.core.network.dto.ContentCommentV2PageDto
import com.brivirio.billiard.core.network.dto.ContentCursorPageResp
import com.brivirio.billiard.core.network.dto.ContentItemDto
import com.brivirio.billiard.core.network.dto.ContentLikeResp
import com.brivirio.billiard.core.network.dto.ContentViewHistoryDeleteReq
import com.brivirio.billiard.core.network.dto.MyRepliedCommentItemDto
import com.brivirio.billiard.core.network.dto.NewsCommentDeleteReq
import com.brivirio.billiard.core.network.dto.NewsCommentLikeReq
import com.brivirio.billiard.core.network.dto.NewsCommentLikeToggleResp
import com.brivirio.billiard.core.network.dto.NewsCommentReplyListDto
import com.brivirio.billiard.core.network.dto.NewsDetailDto
import com.brivirio.billiard.core.network.dto.NewsFavoriteReq
import com.brivirio.billiard.core.network.dto.NewsFavoriteToggleResp
import com.brivirio.billiard.core.network.dto.PageDto
import com.brivirio.billiard.core.network.dto.PostNewsCommentReq
import com.brivirio.billiard.core.network.dto.PublishCommentReplyResp
import com.brivirio.billiard.core.network.dto.RepliedToMeCommentItemDto
import com.brivirio.billiard.core.network.dto.VideoFavoriteAndHistoryListBo
import com.brivirio.billiard.core.network.dto.VideoFavoriteAndHistoryPageDto
import com.brivirio.billiard.core.network.dto.VideoFeedCursorPageDto
import com.brivirio.billiard.core.network.dto.VideoFeedListBo
import com.brivirio.billiard.core.network.dto.VideoFeedTabDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 资讯模块接口（内容列表 / 详情 / 搜索 / 分类）
 *
 * 对应接口：
 * - 获取内容列表（游标分页）：GET /content/cursor/page
 * - 获取内容推荐列表：GET /content/recommend/page
 * - 获取短视频混合流：POST /content/video/feed/cursor/page
 * - 获取短视频混合流 tab 配置：GET /content/video/feed/tabs
 * - 根据ID获取内容详情：GET /content/detail
 * - 综合搜索内容：GET /content/search/keyword
 * - 查询内容分类列表：GET /content/category/list
 * - 点赞/取消点赞内容：POST /content/like
 * - 收藏/取消收藏内容：POST /content/favorite
 * - 获取内容评论列表：GET /content/comment/page
 * - 获取评论回复列表：GET /content/comment/replyPage
 * - 发布内容评论/回复：POST /content/comment/push
 * - 点赞/取消点赞评论：POST /content/comment/like
 * - 删除自己的评论：POST /content/comment/delete
 * - 获取我的收藏列表：GET /content/favoritePage
 * - 短视频收藏/历史合并列表：POST /content/video/favoriteAndHistory/page
 * - 获取个人评论过文章列表：GET /content/comment/my/replied
 * - 获取回复我的评论列表：GET /content/comment/my/repliedToMe
 * - 获取浏览历史列表：GET /content/history/viewed
 * - 批量删除浏览历史：POST /content/history/viewed/delete
 */
interface NewsApiService {
    /**
     * 获取内容列表（游标分页）
     */
    @GET("content/cursor/page")
    suspend fun fetchNewsList(
        @Query("contentType") contentType: Int? = null,
        @Query("categoryId") categoryId: String? = null,
        @Query("cursorTime") cursorTime: String? = null,
        @Query("cursorId") cursorId: String? = null,
        @Query("direction") direction: String? = null
    ): BaseResponse<ContentCursorPageResp>

    /**
     * 获取内容推荐列表（可按分类筛选）
     */
    @GET("content/recommend/page")
    suspend fun fetchRecommendNewsList(
        @Query("contentType") contentType: Int? = null,
        @Query("categoryId") categoryId: String? = null,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): BaseResponse<PageDto<ContentItemDto>>

    /**
     * 获取短视频混合流（游标分页）
     */
    @POST("content/video/feed/cursor/page")
    suspend fun fetchVideoFeedCursorPage(
        @Body req: VideoFeedListBo
    ): BaseResponse<VideoFeedCursorPageDto>

    /**
     * 获取短视频混合流 tab 配置
     */
    @GET("content/video/feed/tabs")
    suspend fun fetchVideoFeedTabs(): BaseResponse<List<VideoFeedTabDto>>

    /**
     * 根据ID获取内容详情
     */
    @GET("content/detail")
    suspend fun fetchNewsDetail(@Query("contentId") contentId: String = ""): BaseResponse<NewsDetailDto>

    /**
     * 综合搜索内容
     */
    @GET("content/search/keyword")
    suspend fun searchNews(
        @Query("keyword") keyword: String = "",
        @Query("contentType") contentType: Int? = null,
        @Query("categoryId") categoryId: String? = null,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): BaseResponse<PageDto<ContentItemDto>>

    /**
     * 查询内容分类列表
     */
    @GET("content/category/list")
    suspend fun fetchContentCategories(
        @Query("contentType") contentType: Int? = null
    ): BaseResponse<List<ContentCategoryDto>>

    /**
     * 发布内容评论/回复
     */
    @POST("content/comment/push")
    suspend fun pushComment(
        @Body req: PostNewsCommentReq
    ): BaseResponse<PublishCommentReplyResp>

    /**
     * 获取内容评论列表
     */
    @GET("content/comment/page")
    suspend fun fetchCommentList(
        @Query("contentId") contentId: String = "",
        @Query("sortType") sortType: Int = 1,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): BaseResponse<ContentCommentV2PageDto>

    /**
     * 获取某条评论的回复列表
     */
    @GET("content/comment/replyPage")
    suspend fun fetchReplyList(
        @Query("commentId") commentId: String = "",
        @Query("sortType") sortType: Int = 1,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): BaseResponse<NewsCommentReplyListDto>

    /**
     * 点赞/取消点赞评论
     */
    @POST("content/comment/like")
    suspend fun toggleCommentLike(
        @Body req: NewsCommentLikeReq
    ): BaseResponse<NewsCommentLikeToggleResp>

    /**
     * 点赞/取消点赞内容
     */
    @POST("content/like")
    suspend fun toggleContentLike(@Body req: NewsFavoriteReq): BaseResponse<ContentLikeResp>

    /**
     * 收藏/取消收藏内容
     */
    @POST("content/favorite")
    suspend fun toggleFavorite(@Body req: NewsFavoriteReq): BaseResponse<NewsFavoriteToggleResp>

    /**
     * 删除自己的评论
     */
    @POST("content/comment/delete")
    suspend fun deleteComment(
        @Body req: NewsCommentDeleteReq
    ): BaseResponse<Unit>

    /**
     * 获取我的收藏列表
     */
    @GET("content/favoritePage")
    suspend fun fetchFavoriteList(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): BaseResponse<PageDto<ContentItemDto>>

    /**
     * 短视频：获取我的收藏/历史合并列表
     */
    @POST("content/video/favoriteAndHistory/page")
    suspend fun fetchVideoFavoriteAndHistoryPage(
        @Body req: VideoFavoriteAndHistoryListBo
    ): BaseResponse<VideoFavoriteAndHistoryPageDto>

    /**
     * 获取个人评论过文章列表
     */
    @GET("content/comment/my/replied")
    suspend fun fetchMyRepliedComments(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): BaseResponse<PageDto<MyRepliedCommentItemDto>>

    /**
     * 获取回复我的评论列表
     */
    @GET("content/comment/my/repliedToMe")
    suspend fun fetchCommentsRepliedToMe(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): BaseResponse<PageDto<RepliedToMeCommentItemDto>>

    /**
     * 获取浏览历史列表
     */
    @GET("content/history/viewed")
    suspend fun fetchViewHistory(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): BaseResponse<PageDto<ContentItemDto>>

    /**
     * 批量删除浏览历史
     */
    @POST("content/history/viewed/delete")
    suspend fun deleteViewHistory(
        @Body req: ContentViewHistoryDeleteReq
    ): BaseResponse<Int>
}
