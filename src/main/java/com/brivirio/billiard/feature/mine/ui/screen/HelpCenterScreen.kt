package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.core.net.toUri
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.ui.vm.HelpCenterUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.HelpCenterUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.HelpCenterViewModel

@Composable
fun HelpCenterScreen(
    onBack: () -> Unit,
    viewModel: HelpCenterViewModel = viewModel(factory = HelpCenterViewModel.factory(RepositoryProvider.feedbackRepository)),
) {
    // Step 1: 订阅 ViewModel 状态，驱动分类、问题列表、搜索状态和错误状态。
    val uiState by viewModel.state.collectAsState()
    val context: Context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // 收集一次性副作用，跳转系统拨号或展示后端文案，Composable 本身不写业务逻辑。
    LaunchedEffect(viewModel) {
        // Keyed on the ViewModel, so this collector runs once per ViewModel instance and is not
        // restarted by recomposition.
        viewModel.effects.collect { effect ->
            val intent = when (effect) {
                is HelpCenterUiEffect.DialPhone -> Intent(Intent.ACTION_DIAL, "tel:${effect.phone}".toUri())
                is HelpCenterUiEffect.ShowMessage -> {
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                    // A message yields no intent, so only dial effects start an activity; the
                    // toast is shown right here instead.
                    null
                }
            }
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            intent?.let { context.startActivity(it) }
        }
    }

    // 进入帮助中心后通知 ViewModel 加载问题与联系方式。
    LaunchedEffect(viewModel) {
        // Runs again only when this screen re-enters composition or the ViewModel changes, not on
        // every state update.
        viewModel.onEvent(HelpCenterUiEvent.Enter)
    }

    // Step 2: 首次加载且没有内容时渲染加载状态布局，避免空态误判。
    if (uiState.isLoading && uiState.questions.isEmpty()) {
        // The empty slot shows just the shell with a working back action while the first load
        // runs.
        HelpCenterStateLayout(onBack = onBack) {}
        return
    }

    // Step 3: 有错误但也没有问题列表时展示统一错误态，并通过 ViewModel 事件重试。
    val error = uiState.error
    // Once questions exist, an error keeps the loaded list on screen instead of replacing it.
    if (error != null && uiState.questions.isEmpty()) {
        HelpCenterStateLayout(onBack = onBack) {
            BilliardErrorContent(
                error = uiState.error,
                onRetry = { viewModel.onEvent(HelpCenterUiEvent.Retry) },
                modifier = Modifier.fillMaxSize(),
                containerColor = BilliardTheme.colors.surface,
            )
        }
        return
    }

    // Step 4: 使用稳定回调把页面交互转发给 ViewModel。
    val searchChanged = remember(viewModel) {
        { keyword: String ->
            viewModel.onEvent(HelpCenterUiEvent.SearchKeywordChanged(keyword))
        }
    }
    // Focus manager and keyboard controller are keys too, so the lambda never holds stale
    // instances.
    val categoryClick = remember(viewModel, focusManager, keyboardController) {
        { category: String ->
            // 点击分类时先收起键盘并清除焦点，结束搜索输入态。
            focusManager.clearFocus(force = true)
            // The controller can be null; then only focus is cleared.
            keyboardController?.hide()
            viewModel.onEvent(HelpCenterUiEvent.CategoryClick(category))
        }
    }
    val viewAllClick = remember(viewModel) { { viewModel.onEvent(HelpCenterUiEvent.ViewAllClick) } }
    val questionClick = remember(viewModel) {
        { id: String -> viewModel.onEvent(HelpCenterUiEvent.QuestionClick(id)) }
    }

    // Step 5: 把问题、展开问题、搜索词、联系方式和 Loading 状态交给内容层渲染。
    HelpCenterContent(
        displayedQuestions = uiState.displayedQuestions,
        expandedQuestionId = uiState.expandedQuestionId,
        searchKeyword = uiState.searchKeyword,
        searchActive = uiState.isSearchActive,
        canViewAll = uiState.canViewAll,
        loadingAllQuestions = uiState.isLoadingAllQuestions,
        contact = uiState.contact,
        onBack = onBack,
        onSearchChanged = searchChanged,
        onCategoryClick = categoryClick,
        onViewAllClick = viewAllClick,
        onQuestionClick = questionClick,
    )
}
