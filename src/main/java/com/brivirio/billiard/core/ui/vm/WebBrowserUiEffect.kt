package com.brivirio.billiard.core.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

/**
 * 内置浏览器 - 一次性副作用
 *
 * 用于将处理结果从 VM 传递到 UI 层，由 UI 层调用 WebView API。
 */
sealed interface WebBrowserUiEffect : UiEffect {
    /** 执行 WebView.goBack() */
    data object WebViewGoBack : WebBrowserUiEffect

    /** 执行 WebView.reload() */
    data object WebViewReload : WebBrowserUiEffect

    /** 关闭浏览器并返回上一页 */
    data object NavigateBack : WebBrowserUiEffect
}
