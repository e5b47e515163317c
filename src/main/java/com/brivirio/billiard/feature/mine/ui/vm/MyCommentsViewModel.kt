/*
 * Drives a two-tab list of the user's comments: what they commented or replied, and the replies
 * other people made to them. Each tab has its own PagedListController that reads and writes only
 * that tab's slice of MyCommentsUiState. UI events go to the controller of whichever tab is
 * selected at the time. Pages come from DataRepository and are mapped to MyCommentsUiItem. Items
 * are de-duplicated by id within a page and again when merged with earlier pages. The mappers
 * build an id and a navigation target, and leave the target null when an id it needs is blank.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MyRepliedComment
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.ReplyToMyComment
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.launch
import com.brivirio.billiard.core.data.repository.MyCommentType
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.feature.news.api.NewsRootCommentArgs

class MyCommentsViewModel(
    private val repository: DataRepository,
) : MviViewModel<MyCommentsUiState, MyCommentsUiEvent, MyCommentsUiEffect>(MyCommentsUiState()) {
    /**
     * Both controllers are built during construction, so each tab keeps its loaded pages and
     * scroll data when the user switches away and back.
     */
    private val myRepliedController = createPagingController(MyCommentsTab.MyReplied)
    private val repliedToMeController = createPagingController(MyCommentsTab.RepliedToMe)

    override fun onEvent(event: MyCommentsUiEvent) {
        when (event) {
            MyCommentsUiEvent.Enter -> enterCurrentTab()
            is MyCommentsUiEvent.SelectTab -> selectTab(event.tab)
            MyCommentsUiEvent.Refresh -> refreshCurrentTab()
            MyCommentsUiEvent.LoadMore -> loadMoreCurrentTab()
            MyCommentsUiEvent.RetryInitial -> retryInitialCurrentTab()
            MyCommentsUiEvent.RetryLoadMore -> retryLoadMoreCurrentTab()
            is MyCommentsUiEvent.OpenItem -> viewModelScope.launch {
                sendEffect(MyCommentsUiEffect.Navigate(event.navigation))
            }
        }
    }

    private fun enterCurrentTab() {
        // 进入评论页只加载当前页签。
        currentController().enter()
    }

    private fun selectTab(tab: MyCommentsTab) {
        // The state is only copied when the tab actually changes. Enter is still forwarded even
        // when the same tab is reselected, and the controller decides whether that reloads
        // anything.
        if (state.value.selectedTab != tab) {
            setState { copy(selectedTab = tab) }
        }
        enterCurrentTab()
    }

    private fun refreshCurrentTab() = currentController().refresh()
    private fun loadMoreCurrentTab() = currentController().loadMore()
    private fun retryInitialCurrentTab() = currentController().retryInitial()
    private fun retryLoadMoreCurrentTab() = currentController().retryLoadMore()

    /**
     * Picks the repository call for the tab and maps its items. It then keeps the first item for
     * each id on the page, so ids a, b, a become a, b. Page number, total and hasMore are left as
     * the repository reported them, and a Failure passes through untouched.
     */
    private suspend fun loadTabPage(
        tab: MyCommentsTab,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MyCommentsUiItem>> = when (tab) {
        MyCommentsTab.MyReplied -> repository.loadMyRepliedCommentsPage(pageNum, pageSize)
            .mapItems(MyRepliedComment::toUiItem)
        MyCommentsTab.RepliedToMe -> repository.loadRepliesToMePage(pageNum, pageSize)
            .mapItems(ReplyToMyComment::toUiItem)
    }.let { result ->
        when (result) {
            is AppResult.Success -> AppResult.Success(
                result.value.copy(items = result.value.items.distinctBy { it.id })
            )
            is AppResult.Failure -> result
        }
    }

    private fun listStateFor(
        state: MyCommentsUiState,
        tab: MyCommentsTab,
    ): PagedListUiState<MyCommentsUiItem> = when (tab) {
        MyCommentsTab.MyReplied -> state.myRepliedState
        MyCommentsTab.RepliedToMe -> state.repliedToMeState
    }

    /**
     * The loadPage lambda ignores the key the controller passes in and uses the captured tab. The
     * updater copies only that tab's field, so the two controllers never overwrite each other's
     * list. When merging, earlier items win: previous [a, b] plus incoming [b, c] gives [a, b, c].
     */
    private fun createPagingController(
        tab: MyCommentsTab,
    ): PagedListController<MyCommentsUiItem, MyCommentsTab> = PagedListController(
        scope = viewModelScope,
        stateProvider = { listStateFor(state.value, tab) },
        stateUpdater = { next ->
            setState {
                when (tab) {
                    MyCommentsTab.MyReplied -> copy(myRepliedState = next)
                    MyCommentsTab.RepliedToMe -> copy(repliedToMeState = next)
                }
            }
        },
        loadPage = { _: MyCommentsTab, pageNum: Int, pageSize: Int -> loadTabPage(tab, pageNum, pageSize) },
        requestKeyProvider = { tab },
        mergeItems = { previous, incoming -> (previous + incoming).distinctBy { it.id } },
        onRefreshFailure = { _, isInitialLoad ->
            // An initial failure shows the error page, so only later refreshes toast.
            if (isInitialLoad.not()) {
                sendEffect(MyCommentsUiEffect.ShowToast(R.string.mine_comments_refresh_failed))
            }
        },
    )

    /**
     * The selected tab is read at call time, so a Refresh or LoadMore goes to whichever tab is
     * current when the event arrives.
     */
    private fun currentController() = controllerFor(state.value.selectedTab)
    private fun controllerFor(tab: MyCommentsTab) = when (tab) {
        MyCommentsTab.MyReplied -> myRepliedController
        MyCommentsTab.RepliedToMe -> repliedToMeController
    }

    companion object {
        /**
         * Builds the ViewModel from the given repository through the lifecycle viewModelFactory
         * DSL.
         */
        fun factory(repository: DataRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer { MyCommentsViewModel(repository) }
            }
    }
}

private const val MY_COMMENTS_PAGE_SIZE = 10

/**
 * Keeps all paging metadata and transforms only the items; a failure is returned as it is.
 */
internal fun <T, R> AppResult<PagedResult<T>>.mapItems(
    transform: (T) -> R,
): AppResult<PagedResult<R>> {
    return when (this) {
        is AppResult.Success -> {
            AppResult.Success(
                PagedResult(
                    items = value.items.map(transform),
                    pageNum = value.pageNum,
                    pageSize = value.pageSize,
                    total = value.total,
                    hasMore = value.hasMore,
                ),
            )
        }

        is AppResult.Failure -> this
    }
}

private fun MyRepliedComment.toUiItem(): MyCommentsUiItem {
    val navigation = when (type) {
        // A top-level comment links to its news detail, but only when contentId is not blank.
        MyCommentType.Comment -> contentId.takeIf(String::isNotBlank)?.let(MyCommentsNavigation::NewsDetail)
        MyCommentType.Reply -> {
            // A reply targets its own commentId, or parentCommentId when that is blank. Navigation
            // needs both the news id and this target to be non-blank.
            val targetCommentId = commentId.ifBlank { parentCommentId }
            if (contentId.isBlank() || targetCommentId.isBlank()) {
                null
            } else {
                MyCommentsNavigation.CommentReplies(
                    newsId = contentId,
                    commentId = targetCommentId,
                    rootComment = rootComment?.toNavigationArgs(),
                )
            }
        }
    }
    val resolvedCommentId = when (type) {
        MyCommentType.Comment -> commentId
        // A reply uses replyId when present. Otherwise it joins commentId, createTime and content
        // with underscores, so "c1", "t", "hi" gives "c1_t_hi".
        MyCommentType.Reply -> replyId.ifBlank { listOf(commentId, createTime, commentContent).joinToString("_") }
    }
    // Prefixing with the lowercased type keeps a comment and a reply that share an id apart when
    // de-duplicating. For example, a Reply with replyId "r9" becomes "my_replied_reply_r9".
    return MyCommentsUiItem(
        id = "my_replied_${type.name.lowercase()}_$resolvedCommentId",
        newsTitle = contentTitle,
        contextLabel = if (type == MyCommentType.Reply) MyCommentsBubbleLabel.ReplyTo else null,
        contextNickname = replyToNickname,
        contextContent = parentCommentContent,
        contentLabel = if (type == MyCommentType.Reply) MyCommentsBubbleLabel.MyReply else MyCommentsBubbleLabel.MyComment,
        content = commentContent,
        publishTime = relativeTime(createTime),
        navigation = navigation,
    )
}

private fun ReplyToMyComment.toUiItem(): MyCommentsUiItem {
    // The reply target falls back to the user's own comment id when commentId is blank.
    val targetCommentId = commentId.ifBlank { myCommentId }
    return MyCommentsUiItem(
        id = "replied_to_me_${replyId.ifBlank { listOf(commentId, myCommentId, createTime, commentContent).joinToString("_") }}",
        newsTitle = contentTitle,
        contextLabel = MyCommentsBubbleLabel.MyComment,
        contextContent = myCommentContent,
        contentLabel = MyCommentsBubbleLabel.RepliedToMe,
        contentNickname = replyNickname,
        content = commentContent,
        publishTime = relativeTime(createTime),
        navigation = if (
            contentId.isBlank() ||
            targetCommentId.isBlank()
        ) {
            null
        } else {
            MyCommentsNavigation.CommentReplies(
                newsId = contentId,
                commentId = targetCommentId,
                rootComment = rootComment?.toNavigationArgs(),
            )
        },
    )
}

/**
 * A root comment with a blank id yields null, so the navigation carries no preloaded root comment.
 * A missing rootComment has the same effect through the safe call.
 */
private fun NewsComment.toNavigationArgs(): NewsRootCommentArgs? {
    if (id.isBlank()) {
        return null
    }
    return NewsRootCommentArgs(
        commentId = id,
        userId = userId,
        nickname = nickname,
        avatarUrl = avatarUrl,
        content = content,
        publishTime = publishTime,
        likeCount = likeCount,
        replyCount = replyCount,
        liked = liked,
        parentId = parentId,
        isDirectReply = isDirectReply,
        replyToNickname = replyToNickname,
        quotedContent = quotedContent,
    )
}
