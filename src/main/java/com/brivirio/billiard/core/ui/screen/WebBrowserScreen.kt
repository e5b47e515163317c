/*
 * Hosts one WebView inside a Compose Scaffold and turns its callbacks into view model events. The
 * screen draws itself from the view model's state (title, progress, error, URL validity) and
 * carries out its one-shot effects (leave, go back in history, reload). An optional app bridge is
 * attached before the first load. If the bridge is requested but unusable, the page is never
 * composed, and the screen shows a toast and leaves. A launcher and a shared callback slot link
 * the page's file inputs to an activity result. The helpers at the bottom intercept favicon
 * requests and decide whether a user-clicked link is handed to the system.
 */
package com.brivirio.billiard.core.ui.screen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.util.ShareUtils
import com.brivirio.billiard.core.ui.vm.WebBrowserUiEffect
import com.brivirio.billiard.core.ui.vm.WebBrowserUiEvent
import com.brivirio.billiard.core.ui.vm.WebBrowserViewModel
import com.brivirio.billiard.core.ui.webview.AppBridgeController
import com.brivirio.billiard.core.ui.webview.WebAppBridgeProvider
import java.io.ByteArrayInputStream
import java.net.URI
import java.util.Locale

/**
 * 通用 WebView 页面。
 *
 * @param url            要加载的网址
 * @param initialTitle   页面初始标题
 * @param onBack         返回回调
 * @param showTopBar     是否显示内部 TopBar（可选，进入时可隐藏内部 TopBar）
 * @param backHandlerEnabled  是否拦截硬件返回键（默认 true）
 * @param updateTitleFromPage 页面 <title> 是否自动覆写页面标题（默认 true）
 * @param openClickedLinksExternally 用户点击指向其他页面的链接时是否交给系统浏览器打开（默认 false）
 * @param enableAppBridge 是否启用页面到宿主 App 的真实能力桥（仅建议官方可信 HTTPS 页面）
 */
@Suppress("LongMethod", "CognitiveComplexMethod")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Composable
fun WebBrowserScreen(
    url: String,
    initialTitle: String = "",
    updateTitleFromPage: Boolean = true,
    onBack: () -> Unit,
    showTopBar: Boolean = true,
    backHandlerEnabled: Boolean = true,
    openClickedLinksExternally: Boolean = false,
    enableAppBridge: Boolean = false,
    viewModel: WebBrowserViewModel = viewModel(factory = WebBrowserViewModel.factory),
) {
    // Every recomposition reads title, isLoading, progress, loadError and isUrlValid from this
    // state, so the view model alone decides what is shown.
    val uiState by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The bridge's close callback is created once inside remember. Reading onBack through updated
    // state makes it call the latest lambda, not the one captured when the controller was built.
    val currentOnBack by rememberUpdatedState(onBack)

    // WebView 实例需要在 Compose 中间管理生命周期
    val webView = remember(url) { WebView(context) }

    // Top bar visibility
    var topBarVisible by remember { mutableStateOf(showTopBar) }

    // 官方页面能力桥
    val appBridgeController = remember(enableAppBridge, scope) {
        // The controller is rebuilt only when enableAppBridge or scope changes, and it is null
        // whenever the bridge is off. The WebView it attaches to is created separately, keyed on
        // url.
        if (!enableAppBridge) null else AppBridgeController(
            host = WebAppBridgeProvider.host,
            scope = scope,
            onCloseCurrent = {
                val activity = context as? Activity
                if (activity != null) {
                    // When the hosting context is an Activity, closing from the page finishes the
                    // whole activity. Otherwise it falls back to the caller's latest onBack.
                    activity.finish()
                } else {
                    currentOnBack()
                }
            },
            onSetNavBarVisible = { visible -> topBarVisible = visible },
        )
    }

    // This is true only when the bridge was requested but cannot run. For example,
    // enableAppBridge=true with an empty allowedOrigins set is blocked, while
    // enableAppBridge=false is never blocked. When blocked, the progress bar, WebView and error
    // overlay are all hidden.
    val bridgeBlocked = enableAppBridge &&
        (appBridgeController == null || !appBridgeController.isSupported() || WebAppBridgeProvider.allowedOrigins.isEmpty())

    // This slot holds at most one pending file callback from the page. Every place that clears it
    // also delivers a value to that callback, either URIs or null, so the page's file input is not
    // left waiting.
    val filePathCallbackState = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }

    val fileChooserLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val callback = filePathCallbackState.value
        // This converts the picker's result code and data into the URI array that the page's
        // callback expects.
        val uris = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
        // The callback may already be null if the screen was disposed or the chooser failed to
        // launch before the result arrived.
        callback?.onReceiveValue(uris)
        filePathCallbackState.value = null
    }

    // Init is sent again whenever url or initialTitle changes. The view model derives URL validity
    // and the starting title from it.
    LaunchedEffect(url, initialTitle) {
        viewModel.onEvent(WebBrowserUiEvent.Init(url, initialTitle))
    }

    // 启用桥但不满足条件（不支持/无可信 origin）：阻断出站并提示后退
    LaunchedEffect(bridgeBlocked) {
        // This runs on each change of bridgeBlocked. When it is true, the user is told and the
        // screen is left without anything being loaded.
        if (bridgeBlocked) {
            AppToast.makeText(
                context,
                context.getString(R.string.common_webview_upgrade_required),
                Toast.LENGTH_SHORT,
            ).show()
            onBack()
        }
    }

    // 监听 effect
    LaunchedEffect(viewModel, webView) {
        // Collection restarts when a new WebView is created for a new url. This keeps goBack and
        // reload aimed at the instance that is on screen.
        viewModel.effects.collect { effect ->
            when (effect) {
                WebBrowserUiEffect.NavigateBack -> onBack()
                WebBrowserUiEffect.WebViewGoBack -> {
                    // Page history is walked first. The screen is left only when the WebView has
                    // no earlier entry.
                    if (webView.canGoBack()) webView.goBack() else onBack()
                }
                WebBrowserUiEffect.WebViewReload -> webView.reload()
            }
        }
    }

    // This is keyed on the WebView, so it runs when the screen leaves composition and also when a
    // url change replaces the instance.
    DisposableEffect(webView) {
        onDispose {
            // A pending file request is answered with null before teardown, so the page's input
            // completes. After that the WebView is stopped, emptied and destroyed last, and the
            // instance must not be used afterwards.
            filePathCallbackState.value?.onReceiveValue(null)
            filePathCallbackState.value = null
            webView.stopLoading()
            webView.removeAllViews()
            webView.destroy()
        }
    }

    // Hardware back and the top bar's back both send OnBackPressed. The view model then chooses
    // between history back and leaving, through the effects above.
    BackHandler(backHandlerEnabled) { viewModel.onEvent(WebBrowserUiEvent.OnBackPressed) }

    // When the top bar is hidden, either by the caller or by the bridge, content gets zero inset
    // padding.
    val contentWindowInsets =
        if (topBarVisible) ScaffoldDefaults.contentWindowInsets
        else WindowInsets(0, 0, 0, 0)

    Scaffold(
        topBar = {
            if (topBarVisible) {
                BilliardTopBar(
                    title = uiState.title,
                    onBack = { viewModel.onEvent(WebBrowserUiEvent.OnBackPressed) },
                )
            }
        },
        contentWindowInsets = contentWindowInsets,
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // 进度条
            if (uiState.isLoading && !bridgeBlocked) {
                // Progress arrives as 0–100 from onProgressChanged and is scaled to 0..1. For
                // example, 45 becomes 0.45.
                LinearProgressIndicator(
                    progress = { uiState.progress / 100f },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(BilliardTheme.dimens.spacingTiny),
                    color = BilliardTheme.colors.primary,
                    trackColor = Color.Transparent,
                )
            }

            // weight(1f) gives the box all the height left after the optional progress bar.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
            ) {
                // WebView
                if (uiState.isUrlValid && !bridgeBlocked) key(webView) {
                    // key(webView) ties this view to the remembered instance. All setup, including
                    // settings, the bridge, both clients and the first loadUrl, happens inside
                    // factory, so everything is in place before the page loads.
                    AndroidView(
                        factory = {
                            webView.apply {
                                settings.javaScriptEnabled = true
                                settings.domStorageEnabled = true
                                settings.loadWithOverviewMode = true
                                settings.useWideViewPort = true
                                // JavaScript and DOM storage are enabled for web apps, while
                                // file-scheme access is turned off.
                                settings.allowFileAccess = false

                                // 注入官方页能力桥（需目标 origin 同时命中可信名单）
                                if (
                                    enableAppBridge &&
                                    appBridgeController != null
                                ) {
                                    // The bridge is attached before loadUrl, so it is present for
                                    // the very first document. Which origins may use it is decided
                                    // by the controller from allowedOrigins.
                                    appBridgeController.attach(
                                        webView = webView,
                                        allowedOrigins = WebAppBridgeProvider.allowedOrigins,
                                    )
                                }

                                webViewClient = object : WebViewClient() {
                                    override fun shouldInterceptRequest(
                                        view: WebView?,
                                        request: WebResourceRequest?,
                                    ): WebResourceResponse? {
                                        // Favicon requests are answered locally with an empty
                                        // body. Every other request gets the default handling.
                                        return if (isFaviconRequest(request?.url?.toString())) {
                                            emptyFaviconResponse()
                                        } else {
                                            super.shouldInterceptRequest(view, request)
                                        }
                                    }

                                    override fun shouldOverrideUrlLoading(
                                        view: WebView?,
                                        request: WebResourceRequest?,
                                    ): Boolean {
                                        val targetUrl = request?.url?.toString()
                                        // Returning true cancels the WebView navigation because
                                        // the link went to the system browser. A null targetUrl,
                                        // or a link that is not sent out, returns false and loads
                                        // in place.
                                        return if (
                                            shouldOpenClickedLinkExternally(
                                                enabled = openClickedLinksExternally,
                                                currentUrl = view?.url,
                                                targetUrl = targetUrl,
                                                isForMainFrame = request?.isForMainFrame == true,
                                                hasGesture = request?.hasGesture() == true,
                                            )
                                        ) {
                                            targetUrl?.let { link ->
                                                ShareUtils.openInBrowser(context, link)
                                                true
                                            } ?: false
                                        } else {
                                            false
                                        }
                                    }

                                    override fun onPageStarted(
                                        view: WebView?,
                                        url: String?,
                                        favicon: Bitmap?,
                                    ) {
                                        super.onPageStarted(view, url, favicon)
                                        // Start and finish events drive the loading state. Finish
                                        // also passes canGoBack so the view model can decide how
                                        // back behaves.
                                        viewModel.onEvent(WebBrowserUiEvent.OnPageStarted)
                                    }

                                    override fun onPageFinished(
                                        view: WebView?,
                                        url: String?,
                                    ) {
                                        super.onPageFinished(view, url)
                                        viewModel.onEvent(
                                            WebBrowserUiEvent.OnPageFinished(
                                                canGoBack = view?.canGoBack() ?: false,
                                            ),
                                        )
                                    }

                                    override fun onReceivedError(
                                        view: WebView?,
                                        request: WebResourceRequest?,
                                        error: WebResourceError?,
                                    ) {
                                        super.onReceivedError(view, request, error)
                                        val failingUrl = request?.url?.toString()
                                        // Favicon failures are dropped so they never turn into an
                                        // error overlay.
                                        if (isFaviconRequest(failingUrl)) return

                                        // Only main-frame failures show the error overlay. Failed
                                        // sub-resources such as images or scripts are ignored.
                                        if (request?.isForMainFrame == true) {
                                            viewModel.onEvent(
                                                WebBrowserUiEvent.OnLoadFailed(AppError.Network),
                                            )
                                        }
                                    }

                                    override fun onReceivedHttpError(
                                        view: WebView?,
                                        request: WebResourceRequest?,
                                        errorResponse: WebResourceResponse?,
                                    ) {
                                        super.onReceivedHttpError(view, request, errorResponse)
                                        val failingUrl = request?.url?.toString()
                                        if (isFaviconRequest(failingUrl)) return

                                        AppLogger.d(
                                            "WebDebug",
                                            "httpError mainFrame=${request?.isForMainFrame} code=${errorResponse?.statusCode} url=${request?.url}",
                                        )
                                        // Only a main-frame status of 400 or above becomes a
                                        // Server error. For example, 404 on the document fails,
                                        // while 404 on an image or a 302 redirect does not.
                                        if (
                                            request?.isForMainFrame == true &&
                                            errorResponse != null &&
                                            errorResponse.statusCode >= HTTP_ERROR_STATUS_CODE
                                        ) {
                                            viewModel.onEvent(
                                                WebBrowserUiEvent.OnLoadFailed(AppError.Server),
                                            )
                                        }
                                    }

                                    override fun onReceivedSslError(
                                        view: WebView?,
                                        handler: SslErrorHandler?,
                                        error: SslError?,
                                    ) {
                                        // Every SSL error cancels the load, never proceeds, and
                                        // reports a Network error, whatever frame it came from.
                                        handler?.cancel()
                                        viewModel.onEvent(
                                            WebBrowserUiEvent.OnLoadFailed(AppError.Network),
                                        )
                                    }
                                }

                                webChromeClient = object : WebChromeClient() {
                                    override fun onShowFileChooser(
                                        webView: WebView?,
                                        filePathCallback: ValueCallback<Array<Uri>>?,
                                        fileChooserParams: FileChooserParams?,
                                    ): Boolean {
                                        // 覆盖上一次回调，避免旧回调悬挂
                                        filePathCallbackState.value?.onReceiveValue(null)
                                        // The previous callback, if any, has just received null.
                                        // The new one is kept until the launcher result or
                                        // disposal answers it.
                                        filePathCallbackState.value = filePathCallback

                                        return try {
                                            // The page's own accept parameters build the intent.
                                            // Without params, the fallback picks any openable
                                            // image.
                                            val intent = fileChooserParams?.createIntent()
                                                ?: Intent(Intent.ACTION_GET_CONTENT).apply {
                                                    addCategory(Intent.CATEGORY_OPENABLE)
                                                    type = "image/*"
                                                }
                                            fileChooserLauncher.launch(intent)
                                            true
                                        } catch (e: Exception) {
                                            AppLogger.e("WebFileChooser", "launch file chooser failed", e)
                                            // On launch failure the slot is cleared and the
                                            // callback gets null. Returning false then tells
                                            // WebView that no chooser is being shown.
                                            filePathCallbackState.value = null
                                            filePathCallback?.onReceiveValue(null)
                                            false
                                        }
                                    }

                                    override fun onProgressChanged(
                                        view: WebView?,
                                        newProgress: Int,
                                    ) {
                                        super.onProgressChanged(view, newProgress)
                                        viewModel.onEvent(
                                            WebBrowserUiEvent.OnProgressChanged(newProgress),
                                        )
                                    }

                                    override fun onReceivedTitle(
                                        view: WebView?,
                                        title: String?,
                                    ) {
                                        super.onReceivedTitle(view, title)
                                        if (!updateTitleFromPage) return
                                        // Blank titles, and titles beginning with "http" such as a
                                        // bare URL, are skipped, so the bar keeps its previous
                                        // title.
                                        if (!title.isNullOrBlank() && !title.startsWith("http")) {
                                            viewModel.onEvent(
                                                WebBrowserUiEvent.OnTitleChanged(title),
                                            )
                                        }
                                    }
                                }

                                // This loads the composable's url parameter once, when the
                                // instance is set up.
                                loadUrl(url)
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                // 错误覆盖层
                if (uiState.loadError != null && !bridgeBlocked) {
                    BilliardErrorContent(
                        error = uiState.loadError!!,
                        onRetry = { viewModel.onEvent(WebBrowserUiEvent.Retry) },
                    )
                }
            }
        }
    }
}

/**
 * This matches any path ending in /favicon.ico, ignoring case and query. For example, a path of
 * /static/FAVICON.ICO with query ?v=2 lowercases to /static/favicon.ico and matches. Blank input,
 * or input that URI cannot parse, gives false.
 */
@VisibleForTesting
internal fun isFaviconRequest(url: String?): Boolean {
    if (url.isNullOrBlank()) return false
    return runCatching {
        // Opaque URIs such as mailto have a null path. orEmpty turns that into "", which never
        // matches.
        val path = URI(url).path.orEmpty().lowercase(Locale.ROOT)
        path == "/favicon.ico" || path.endsWith("/favicon.ico")
    }.getOrElse { false }
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
private fun emptyFaviconResponse(): WebResourceResponse {
    // An icon MIME type with a zero-length stream gives WebView a complete but empty response, so
    // no network fetch happens.
    return WebResourceResponse(
        "image/x-icon",
        "UTF-8",
        ByteArrayInputStream(ByteArray(0)),
    )
}

/**
 * A link leaves the app only when the option is on and the click was a user gesture in the main
 * frame. mailto and tel links always go out. Unsupported schemes, such as javascript or intent,
 * stay in place. For http and https, a link goes out only when its document address differs from
 * the current one.
 */
@VisibleForTesting
internal fun shouldOpenClickedLinkExternally(
    enabled: Boolean,
    currentUrl: String?,
    targetUrl: String?,
    isForMainFrame: Boolean,
    hasGesture: Boolean,
): Boolean {
    if (!enabled || !isForMainFrame || !hasGesture) {
        return false
    }

    // The scheme comes back null for blank, unparseable or unsupported targets. That gives false,
    // so the WebView handles the link itself.
    val targetScheme = targetUrl.toExternalLinkScheme() ?: return false
    if (targetScheme !in WEB_DOCUMENT_SCHEMES) {
        return true
    }

    // An http(s) target without a host returns false. A current URL that cannot be parsed, such as
    // null, yields null, so any valid web target differs from it and opens externally.
    val target = targetUrl.toWebDocumentAddress() ?: return false
    val current = currentUrl.toWebDocumentAddress()
    // The fragment is not part of the address. Same-page anchor links therefore compare equal and
    // stay inside, while a different path, query, host or port goes out.
    return target != current
}

/**
 * port is -1 when the URL omits it, so an explicit :443 and an implied default compare as
 * different. path and query keep their raw encoding.
 */
private data class WebDocumentAddress(
    val scheme: String,
    val host: String,
    val port: Int,
    val path: String,
    val query: String?,
)

/**
 * This returns the lowercased scheme only when it is in the supported set. Parse failures become
 * null through getOrNull.
 */
private fun String?.toExternalLinkScheme(): String? {
    if (this.isNullOrBlank()) return null

    return runCatching {
        URI(this).scheme?.lowercase(Locale.ROOT)?.takeIf { it in SUPPORTED_EXTERNAL_LINK_SCHEMES }
    }.getOrNull()
}

/**
 * Relative URIs, non-web schemes and hostless URLs give null. An empty path is normalised to "/",
 * so a URL without a path equals the same URL with a trailing slash.
 */
private fun String?.toWebDocumentAddress(): WebDocumentAddress? {
    if (this.isNullOrBlank()) return null

    return runCatching {
        val uri = URI(this)
        // runCatching is inline, so these returns leave the whole function with null, not just the
        // lambda.
        val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return null
        if (scheme !in WEB_DOCUMENT_SCHEMES) return null

        val host = uri.host?.lowercase(Locale.ROOT) ?: return null
        if (host.isBlank()) return null

        WebDocumentAddress(
            scheme = scheme,
            host = host,
            port = uri.port,
            path = uri.rawPath?.takeIf { it.isNotBlank() } ?: "/",
            query = uri.rawQuery,
        )
    }.getOrNull()
}

/**
 * Main-frame HTTP statuses at or above this value are reported as server failures.
 */
private const val HTTP_ERROR_STATUS_CODE = 400

private val WEB_DOCUMENT_SCHEMES = setOf("http", "https")
/**
 * mailto and tel are only ever handed out. They are never compared as documents, because only http
 * and https reach the address comparison.
 */
private val SUPPORTED_EXTERNAL_LINK_SCHEMES = WEB_DOCUMENT_SCHEMES + setOf("mailto", "tel")
