package com.brivirio.billiard.core.ui.activity

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.ui.screen.WebBrowserScreen

/**
 * WebView 页面 Activity
 *
 * 提供 WebView 容器
 *
 * 使用方式：
 * ```
 * val intent = WebViewActivity.createIntent(
 *     context = context,
 *     url = "https://example.com"
 * )
 * activityResultLauncher.launch(intent)
 * ```
 */
class WebViewActivity : BaseComposeActivity() {

    override val analyticsPageName: String? = "web_browser"

    companion object {
        /**
         * These keys are private, so only createIntent can fill them and only renderContent can
         * read them; keep the two in step.
         */
        private const val EXTRA_URL = "core_ui.web_view.url"
        private const val EXTRA_TITLE = "core_ui.web_view.title"
        private const val EXTRA_UPDATE_TITLE_FROM_PAGE = "core_ui.web_view.update_title_from_page"
        private const val EXTRA_ENABLE_APP_BRIDGE = "core_ui.web_view.enable_app_bridge"

        /**
         * 构建 WebViewActivity Intent
         *
         * @param context Context 用于创建 Intent
         * @param url H5 页面 URL
         * @param title 标题
         * @param updateTitleFromPage 是否根据 Web 页面的 title 动态更新 TopBar
         * @param enableAppBridge 是否向 Web 页面注入 App Bridge 接口
         */
        fun createIntent(
            context: Context,
            url: String,
            title: String = "",
            updateTitleFromPage: Boolean = true,
            enableAppBridge: Boolean = true
        ): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_UPDATE_TITLE_FROM_PAGE, updateTitleFromPage)
                putExtra(EXTRA_ENABLE_APP_BRIDGE, enableAppBridge)
            }
        }
    }

    @Composable
    override fun renderContent() {
        // A missing URL or title becomes an empty string, never null, so WebBrowserScreen always
        // gets non-null values.
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        val title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        // These defaults of true match createIntent's defaults, so an Intent that lacks these
        // extras behaves like one built with the defaults.
        val updateTitleFromPage = intent.getBooleanExtra(EXTRA_UPDATE_TITLE_FROM_PAGE, true)
        val enableAppBridge = intent.getBooleanExtra(EXTRA_ENABLE_APP_BRIDGE, true)

        WebBrowserScreen(
            url = url,
            initialTitle = title,
            updateTitleFromPage = updateTitleFromPage,
            onBack = { finish() },
            enableAppBridge = enableAppBridge
        )
    }
}
