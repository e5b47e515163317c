/*
 * Drives the help center page by loading the question list and contact info together on entry,
 * then replacing the shown list through view-all, keyword search and category requests to
 * FeedbackRepository. Expanding or collapsing an answer is handled locally. View-all, search and
 * category each cancel the previous job in questionRequestJob and raise questionRequestVersion, so
 * only the newest request may write its result into state. The initial load only reads that
 * counter, so any later user request turns its question result stale. allQuestions caches the full
 * list and is shown again when a search keyword is cleared.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.FeedbackRepository
import com.brivirio.billiard.core.data.repository.HelpContactInfo
import com.brivirio.billiard.core.data.repository.QuestionInfo
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 帮助中心 ViewModel。
 *
 * 首屏并发加载问题列表和联系方式、查看全部、搜索、分类筛选、展开收起均由 ViewModel 统一管理。
 */
class HelpCenterViewModel(
    private val repository: FeedbackRepository,
) : MviViewModel<HelpCenterUiState, HelpCenterUiEvent, HelpCenterUiEffect>(HelpCenterUiState()) {

    /**
     * Full unfiltered list from the initial load or a current view-all request. A cleared search
     * keyword restores it, and loadInitial skips reloading while it is non-empty. Category and
     * search results are never written here.
     */
    private var allQuestions: List<QuestionInfo> = emptyList()
    /**
     * Holds only the latest view-all, search or category job. The initial load is not stored here,
     * so a user action never cancels it.
     */
    private var questionRequestJob: Job? = null
    /**
     * Each view-all, search or category request increments this value before launching. A
     * coroutine applies its result only if its captured copy still equals this value. A job that
     * finishes just as it is cancelled therefore cannot overwrite newer state.
     */
    private var questionRequestVersion: Long = 0L

    /**
     * 处理页面 intent；所有用户动作都从这里切换远端查询或本地 reducer。
     */
    override fun onEvent(event: HelpCenterUiEvent) {
        when (event) {
            HelpCenterUiEvent.Enter -> loadInitial(force = false)
            HelpCenterUiEvent.Retry -> loadInitial(force = true)
            HelpCenterUiEvent.ViewAllClick -> loadAllQuestions()
            is HelpCenterUiEvent.SearchKeywordChanged -> onSearchKeywordChanged(event.keyword)
            is HelpCenterUiEvent.CategoryClick -> filterQuestionsByCategory(event.categoryId)
            is HelpCenterUiEvent.QuestionClick -> toggleQuestion(event.questionId)
        }
    }

    /**
     * 并发加载首屏数据。
     */
    private fun loadInitial(force: Boolean) {
        // Runs before the early return, so re-entering an already loaded page still collapses the
        // open answer and leaves view-all mode.
        setState { copy(isShowingAllQuestions = false, expandedQuestionId = null) }
        // Enter is ignored while a load is running or once questions are cached; Retry (force =
        // true) always reloads. For example, a second Enter after a successful load returns here.
        if (!force && (state.value.isLoading || allQuestions.isNotEmpty())) return
        setState {
            copy(
                isLoading = true,
                isSearching = false,
                isLoadingAllQuestions = false,
                isShowingAllQuestions = false,
                error = null,
            )
        }
        // Captured without incrementing. If the user searches before this load finishes, the
        // version becomes 1 while this copy stays 0, so the stale branch below runs.
        val requestVersion = questionRequestVersion
        viewModelScope.launch {
            // Both requests start before either is awaited, so they run concurrently. Awaiting
            // questions first only orders how the results are read.
            val questionsDeferred = async { repository.loadQuestions() }
            val contactDeferred = async { repository.loadHelpContact() }
            val result = questionsDeferred.await()
            val contactResult = contactDeferred.await()
            // A contact failure falls back to an empty HelpContactInfo and never fails the page.
            // Only the question result decides error.
            val contactInfo = when (contactResult) {
                is AppResult.Success -> contactResult.value
                is AppResult.Failure -> HelpContactInfo()
            }
            when (result) {
                is AppResult.Success -> {
                    // allQuestions is updated even when the result is stale, so clearing a keyword
                    // later still has the full list to restore.
                    allQuestions = mergeItemsByStableKey(emptyList(), result.value, QuestionInfo::id)
                    if (requestVersion != questionRequestVersion) {
                        // A newer search, view-all or category request owns the list and keyword; a
                        // cleared keyword shows the full list, now loaded.
                        setState {
                            copy(
                                isLoading = false,
                                error = null,
                                questions = if (isShowingAllQuestions) questions else allQuestions,
                                contact = contactInfo,
                            )
                        }
                        return@launch
                    }
                    // Fresh result with no competing request: the page shows the full list and the
                    // search keyword is reset.
                    setState {
                        copy(
                            isLoading = false,
                            isSearching = false,
                            isLoadingAllQuestions = false,
                            isShowingAllQuestions = false,
                            error = null,
                            questions = allQuestions,
                            expandedQuestionId = null,
                            searchKeyword = "",
                            contact = contactInfo,
                        )
                    }
                }
                is AppResult.Failure -> setState {
                    // Only a question failure sets error and empties the list. The contact info is
                    // still applied, even if it is the empty fallback.
                    copy(
                        isLoading = false,
                        isSearching = false,
                        isLoadingAllQuestions = false,
                        isShowingAllQuestions = false,
                        error = result.error,
                        questions = emptyList(),
                        expandedQuestionId = null,
                        contact = contactInfo,
                    )
                }
            }
        }
    }

    /**
     * 从服务器加载全部问题。
     */
    private fun loadAllQuestions() {
        // Repeated view-all taps while one is loading are ignored.
        if (state.value.isLoadingAllQuestions) return
        // With a cached list and no active search, that list is shown immediately while the server
        // refresh runs. Otherwise the current list, such as search results, stays visible until
        // the response arrives.
        if (allQuestions.isNotEmpty() && !state.value.isSearchActive) {
            setState {
                copy(
                    isSearching = false,
                    isLoadingAllQuestions = true,
                    isShowingAllQuestions = true,
                    error = null,
                    questions = allQuestions,
                    expandedQuestionId = null,
                    searchKeyword = "",
                )
            }
        } else {
            setState { copy(isSearching = false, isLoadingAllQuestions = true, error = null) }
        }
        questionRequestJob?.cancel()
        questionRequestVersion += 1
        val requestVersion = questionRequestVersion
        questionRequestJob = viewModelScope.launch {
            // Called with a null category id through the same method that category filtering uses.
            when (val result = repository.loadQuestions(null)) {
                is AppResult.Success -> {
                    val merged = mergeItemsByStableKey(emptyList(), result.value, QuestionInfo::id)
                    // A stale response is dropped entirely, including the update to allQuestions.
                    if (requestVersion == questionRequestVersion) {
                        allQuestions = merged
                        setState {
                            copy(
                                isLoadingAllQuestions = false,
                                isShowingAllQuestions = true,
                                error = null,
                                questions = allQuestions,
                                expandedQuestionId = null,
                                searchKeyword = "",
                            )
                        }
                    }
                }
                is AppResult.Failure -> {
                    if (requestVersion == questionRequestVersion) {
                        // A failure keeps the current list and reports through a one-off toast,
                        // not error, so the page does not switch to its error state.
                        setState { copy(isLoadingAllQuestions = false, error = null) }
                        sendEffect(HelpCenterUiEffect.ShowToast(R.string.mine_help_load_all_failed))
                    }
                }
            }
        }
    }

    /**
     * 搜索关键词变更，远端异步过滤。
     */
    private fun onSearchKeywordChanged(keyword: String) {
        // The trimmed keyword is used for the request and for comparisons. The raw text is kept in
        // state so the input shows what was typed. Example: " cue " searches for "cue" but stores
        // " cue ".
        val normalizedKeyword = keyword.trim()
        // The job is cancelled even for a blank keyword, so a pending search cannot overwrite the
        // restored list.
        questionRequestJob?.cancel()
        questionRequestVersion += 1
        val requestVersion = questionRequestVersion
        // A blank keyword makes no network call and restores the cached full list.
        if (normalizedKeyword.isBlank()) {
            setState {
                copy(
                    isSearching = false,
                    isLoadingAllQuestions = false,
                    isShowingAllQuestions = false,
                    error = null,
                    questions = allQuestions,
                    expandedQuestionId = null,
                    searchKeyword = keyword,
                )
            }
            return
        }
        // questions is not cleared, so the previous list stays visible while isSearching is true.
        setState {
            copy(
                isSearching = true,
                isLoadingAllQuestions = false,
                isShowingAllQuestions = true,
                error = null,
                expandedQuestionId = null,
                searchKeyword = keyword,
            )
        }
        questionRequestJob = viewModelScope.launch {
            when (val result = repository.searchQuestions(normalizedKeyword)) {
                is AppResult.Success -> {
                    val merged = mergeItemsByStableKey(emptyList(), result.value, QuestionInfo::id)
                    val currentKeyword = state.value.searchKeyword.trim()
                    // Both the version and the keyword must match. Typing "cue" and then "cues"
                    // raises the version, so the "cue" response is discarded.
                    if (requestVersion == questionRequestVersion && currentKeyword == normalizedKeyword) {
                        setState {
                            copy(isSearching = false, error = null, questions = merged, expandedQuestionId = null)
                        }
                    }
                }
                is AppResult.Failure -> {
                    val currentKeyword = state.value.searchKeyword.trim()
                    if (requestVersion == questionRequestVersion && currentKeyword == normalizedKeyword) {
                        // A failed search keeps the current list and reports only through a toast.
                        setState { copy(isSearching = false, error = null) }
                        sendEffect(HelpCenterUiEffect.ShowToast(R.string.mine_help_search_failed))
                    }
                }
            }
        }
    }

    /**
     * 按分类筛选问题，从服务端加载。
     */
    private fun filterQuestionsByCategory(categoryId: String?) {
        // A category click supersedes any pending search or view-all and clears the keyword.
        // isSearching doubles as the loading flag for this request.
        questionRequestJob?.cancel()
        questionRequestVersion += 1
        val requestVersion = questionRequestVersion
        setState {
            copy(
                isSearching = true,
                isLoadingAllQuestions = false,
                isShowingAllQuestions = true,
                error = null,
                expandedQuestionId = null,
                searchKeyword = "",
            )
        }
        questionRequestJob = viewModelScope.launch {
            // categoryId is passed through unchanged and may be null.
            when (val result = repository.loadQuestions(categoryId)) {
                is AppResult.Success -> {
                    val merged = mergeItemsByStableKey(emptyList(), result.value, QuestionInfo::id)
                    // Category results replace only the shown list. allQuestions keeps the full
                    // list for later keyword clearing.
                    if (requestVersion == questionRequestVersion) {
                        setState {
                            copy(
                                isSearching = false,
                                isShowingAllQuestions = true,
                                error = null,
                                questions = merged,
                                expandedQuestionId = null,
                            )
                        }
                    }
                }
                is AppResult.Failure -> {
                    if (requestVersion == questionRequestVersion) {
                        setState { copy(isSearching = false, error = null) }
                        sendEffect(HelpCenterUiEffect.ShowToast(R.string.mine_help_filter_failed))
                    }
                }
            }
        }
    }

    /**
     * 展开/收起问题详情。
     */
    private fun toggleQuestion(questionId: String) {
        // Tapping the open question collapses it, and tapping another replaces it, so at most one
        // answer is expanded.
        setState {
            copy(expandedQuestionId = if (expandedQuestionId == questionId) null else questionId)
        }
    }

    /**
     * String category ids; a CategoryClick carrying one of them reaches loadQuestions unchanged.
     */
    companion object {
        const val CATEGORY_ACCOUNT = "1"
        const val CATEGORY_BOOKING = "2"
        const val CATEGORY_INVITE = "3"
        const val CATEGORY_SETTINGS = "4"

        /**
         * Builds the ViewModel with the given repository for ViewModelProvider, since the
         * constructor takes an argument.
         */
        fun factory(repository: FeedbackRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer { HelpCenterViewModel(repository) }
        }
    }
}
