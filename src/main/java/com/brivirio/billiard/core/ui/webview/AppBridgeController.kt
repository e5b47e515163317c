/*
 * Connects a web page to native host actions: once attached to a WebView, it accepts JSON
 * envelopes that the page posts from allowed origins and routes them by method name to the host or
 * to the close and nav-bar callbacks. It sends each result back as a JSON reply tagged with the
 * envelope id. Messages flow from the listener through parseAppBridgeEnvelope to dispatch and then
 * to reply. Two atomic flags, shared across messages, allow only one share and one open at a time.
 * Share work runs in the supplied coroutine scope, while the other methods and every reply are
 * posted to the main looper.
 */
package com.brivirio.billiard.core.ui.webview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.annotation.VisibleForTesting

import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.brivirio.billiard.core.common.AppLogger

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * JS bridge based on [WebViewCompat.addWebMessageListener] (JSON envelope + JSON string reply).
 *
 * - [isSupported] when [androidx.webkit.WebViewFeature.WEB_MESSAGE_LISTENER] is available
 * - Main-frame messages only; [attach] refuses an empty origin set
 * - Replies are posted through [JavaScriptReplyProxy.postMessage] on the main thread
 *
 * | method | notes |
 * |--------|-------|
 * | getLaunchCxt | returns the host's launch context |
 * | shareAppCxt | one share at a time; handled in [scope] |
 * | openAppCxt | one open at a time; may close the current page |
 * | setNavBarCxt | shows or hides the app bar |
 * | closeAppCxt | closes the current page |
 */
class AppBridgeController(
    internal val host: WebAppBridgeHost,
    private val scope: CoroutineScope,
    private val onCloseCurrent: () -> Unit,
    private val onSetNavBarVisible: (Boolean) -> Unit,
) {
    /**
     * Moves host calls (except share) and every replyProxy.postMessage onto the main thread,
     * whichever thread dispatch or the coroutine runs on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by compareAndSet when an open is accepted and cleared in a finally block, so a second
     * open gets BAD_REQUEST until the first runnable finishes.
     */
    private val openInFlight = AtomicBoolean(false)
    /**
     * Same single-slot rule for share. It is released in the coroutine's finally block.
     */
    private val shareInFlight = AtomicBoolean(false)

    companion object {
        /** Name of the JS object exposed to the page as `window.<OBJECT_NAME>`. */
        const val OBJECT_NAME = "AppBridge"
        private const val TAG = "AppBridge"
    }

    fun isSupported(): Boolean =
        WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)

    /**
     * Registers the `AppBridge` JS object on [webView].
     * @param allowedOrigins Origins (scheme+host+port) allowed to post messages to the bridge
     * @return Whether registration succeeded; false if unsupported, empty origins or registration failed
     */
    fun attach(webView: WebView, allowedOrigins: Set<String>): Boolean {
        // Checked before touching the WebView, so an unsupported runtime gets false with no log
        // entry.
        if (!isSupported()) return false
        // An empty origin set is refused outright, with a warning, rather than registering a
        // listener.
        if (allowedOrigins.isEmpty()) {
            AppLogger.w(TAG, "AppBridge skipped: empty allowedOrigins")
            return false
        }
        // Exceptions thrown during registration are logged and turned into a false result instead
        // of propagating.
        return runCatching {
            WebViewCompat.addWebMessageListener(
                webView,
                OBJECT_NAME,
                allowedOrigins,
            ) { view, message, _, isMainFrame, replyProxy ->
                if (!isMainFrame) return@addWebMessageListener
                // Messages without string data are dropped without any reply.
                val payload = message.data ?: return@addWebMessageListener
                // Envelopes that fail to parse are also dropped silently, so the page gets no
                // error for malformed JSON.
                val envelope = parseAppBridgeEnvelope(payload) ?: return@addWebMessageListener
                // Unwraps the WebView's context to its Activity when there is one, so host actions
                // receive it.
                dispatch(view.context.findActivityOrSelf(), envelope, replyProxy)
            }
            true
        }.onFailure {
            AppLogger.e(TAG, "addWebMessageListener failed", it)
        }.getOrDefault(false)
    }

    @VisibleForTesting
    internal fun dispatch(
        context: Context,
        envelope: AppBridgeEnvelope,
        replyProxy: JavaScriptReplyProxy,
    ) {
        when (envelope.method) {
            // The host call runs on the main thread, and any exception becomes a SERVER_ERROR
            // reply.
            AppBridgeMethod.GET_LAUNCH_CXT -> mainHandler.post {
                val result = runCatching { host.getLaunchCxt() }.getOrElse {
                    AppBridgeResult.error(AppBridgeCode.SERVER_ERROR, "\u83b7\u53d6\u542f\u52a8\u4e0a\u4e0b\u6587\u5931\u8d25")
                }
                reply(replyProxy, envelope.id, result)
            }

            AppBridgeMethod.SHARE_APP_CXT -> {
                // Only the caller that flips the flag from false to true proceeds. A concurrent
                // share is rejected at once, and the return skips the launch.
                if (!shareInFlight.compareAndSet(false, true)) {
                    reply(replyProxy, envelope.id, AppBridgeResult.error(AppBridgeCode.BAD_REQUEST, "\u5206\u4eab\u5904\u7406\u4e2d"))
                    return
                }
                scope.launch {
                    try {
                        val (request, parseError) = parseShareAppCxtRequest(envelope.dataJson)
                        // If the parser returns neither a request nor an error, a generic
                        // BAD_REQUEST is sent.
                        val result = if (parseError != null || request == null) {
                            parseError ?: AppBridgeResult.error(AppBridgeCode.BAD_REQUEST, "\u53c2\u6570\u7c7b\u578b\u9519\u8bef")
                        } else {
                            // Host failures become SERVER_ERROR. Parse errors never reach the
                            // host.
                            runCatching { host.shareAppCxt(context, request) }.getOrElse {
                                AppBridgeResult.error(AppBridgeCode.SERVER_ERROR, "\u5206\u4eab\u8c03\u8d77\u5931\u8d25")
                            }
                        }
                        reply(replyProxy, envelope.id, result)
                    } finally {
                        // Runs after parsing, the host call and reply, even if one of them throws,
                        // so later shares are not blocked.
                        shareInFlight.set(false)
                    }
                }
            }

            AppBridgeMethod.OPEN_APP_CXT -> {
                if (!openInFlight.compareAndSet(false, true)) {
                    reply(replyProxy, envelope.id, AppBridgeResult.error(AppBridgeCode.BAD_REQUEST, "\u8df3\u8f6c\u5904\u7406\u4e2d"))
                    return
                }
                mainHandler.post {
                    try {
                        val (request, parseError) = parseOpenAppCxtRequest(envelope.dataJson)
                        if (parseError != null || request == null) {
                            // Parse failures reply here, and the finally block still clears
                            // openInFlight.
                            reply(replyProxy, envelope.id, parseError ?: AppBridgeResult.error(AppBridgeCode.BAD_REQUEST, "\u53c2\u6570\u7c7b\u578b\u9519\u8bef"))
                            return@post
                        }
                        // The outcome is either Accepted, which may ask to close the current page,
                        // or Failed, which carries its own result.
                        when (val outcome = host.openAppCxt(context, request)) {
                            is OpenAppCxtOutcome.Accepted -> {
                                reply(
                                    replyProxy,
                                    envelope.id,
                                    AppBridgeResult.success(mapOf("status" to "accepted")),
                                )
                                // reply only queues the message. postMessage runs in a later
                                // main-loop turn, after onCloseCurrent has returned.
                                if (outcome.closeCurrent) onCloseCurrent()
                            }
                            is OpenAppCxtOutcome.Failed -> {
                                reply(replyProxy, envelope.id, outcome.result)
                            }
                        }
                    } finally {
                        openInFlight.set(false)
                    }
                }
            }

            // Always succeeds. The closing reply is queued first, then the page-close callback
            // runs.
            AppBridgeMethod.CLOSE_APP_CXT -> mainHandler.post {
                reply(replyProxy, envelope.id, AppBridgeResult.success(mapOf("status" to "closing")))
                onCloseCurrent()
            }

            AppBridgeMethod.SET_NAV_BAR_CXT -> mainHandler.post {
                val (request, parseError) = parseSetNavBarCxtRequest(envelope.dataJson)
                if (parseError != null || request == null) {
                    reply(
                        replyProxy,
                        envelope.id,
                        parseError ?: AppBridgeResult.error(AppBridgeCode.BAD_REQUEST, "\u53c2\u6570\u7c7b\u578b\u9519\u8bef"),
                    )
                    return@post
                }
                // Wraps both the callback and the result, so an exception from onSetNavBarVisible
                // becomes SERVER_ERROR. On success the reply echoes the requested visibility, for
                // example visible=false.
                val result = runCatching {
                    onSetNavBarVisible(request.visible)
                    AppBridgeResult.success(mapOf("visible" to request.visible))
                }.getOrElse {
                    AppBridgeResult.error(AppBridgeCode.SERVER_ERROR, "\u8bbe\u7f6e\u6807\u9898\u680f\u5931\u8d25")
                }
                reply(replyProxy, envelope.id, result)
            }

            else -> if (envelope.method.isNotBlank()) {
                // Unknown non-blank methods get NOT_FOUND. A blank method gets no reply at all.
                reply(replyProxy, envelope.id, AppBridgeResult.error(AppBridgeCode.NOT_FOUND, "\u4e0d\u652f\u6301\u7684\u65b9\u6cd5"))
            }
        }
    }

    /**
     * The JSON is encoded on the calling thread and sent on the main thread. A failed postMessage
     * is only logged, and the page is not told.
     */
    private fun reply(replyProxy: JavaScriptReplyProxy, id: String, result: AppBridgeResult) {
        val json = encodeAppBridgeReply(id, result)
        mainHandler.post {
            runCatching { replyProxy.postMessage(json) }
                .onFailure { AppLogger.e(TAG, "reply postMessage failed id=$id", it) }
        }
    }
}

/** The Activity behind a wrapped context (the WebView's own context), else the context itself. */
private tailrec fun Context.findActivityOrSelf(): Context = when (this) {
    is android.app.Activity -> this
    is android.content.ContextWrapper -> if (baseContext == null) this else baseContext.findActivityOrSelf()
    else -> this
}
