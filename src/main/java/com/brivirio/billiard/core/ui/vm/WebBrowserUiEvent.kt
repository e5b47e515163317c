package com.brivirio.billiard.core.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiEvent

/**
 * 内置浏览器 - 用户交互意图
 */
sealed interface WebBrowserUiEvent : UiEvent {
    /** 初始化浏览器：加载指定 URL */
    data class Init(
        val url: String,
        val initialTitle: String = "",
    ) : WebBrowserUiEvent

    /** WebView 页面开始加载 */
    data object OnPageStarted : WebBrowserUiEvent

    /** WebView 页面加载完成 */
    data class OnPageFinished(val canGoBack: Boolean) : WebBrowserUiEvent

    /** 页面标题更新 */
    data class OnTitleChanged(val title: String) : WebBrowserUiEvent

    /** 加载进度更新 */
    data class OnProgressChanged(val progress: Int) : WebBrowserUiEvent

    /** 页面加载失败 */
    data class OnLoadFailed(val error: AppError) : WebBrowserUiEvent

    /** 用户点击返回按钮 */
    data object OnBackPressed : WebBrowserUiEvent

    /** 用户点击重试 */
    data object Retry : WebBrowserUiEvent
}
