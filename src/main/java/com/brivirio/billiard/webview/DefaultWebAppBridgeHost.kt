/*
 * Serves three calls from H5 pages: it returns the signed-in token with common headers, opens the
 * match detail page for a battle id, and sends shares to WeChat or the clipboard. Outcomes are
 * reported as an AppBridgeResult or OpenAppCxtOutcome with a status code and a Chinese message.
 * Only openAppCxt catches exceptions, and only those from the page manager. The class keeps no
 * state of its own. Each launch-context call reads the global AppHeaderConfigHolder.config afresh.
 */
package com.brivirio.billiard.webview

import android.content.Context
import com.brivirio.billiard.core.navigation.InAppPage
import com.brivirio.billiard.core.navigation.PageManager
import com.brivirio.billiard.core.navigation.PageOpenResult
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.ui.util.ShareUtils
import com.brivirio.billiard.core.ui.webview.AppBridgeResult
import com.brivirio.billiard.core.ui.webview.OpenAppCxtOutcome
import com.brivirio.billiard.core.ui.webview.OpenAppCxtRequest
import com.brivirio.billiard.core.ui.webview.ShareAppCxtRequest
import com.brivirio.billiard.core.ui.webview.WebAppBridgeHost
import com.brivirio.billiard.network.AppHeaderConfigHolder
import javax.inject.Inject
import javax.inject.Singleton

/** H5 Bridge 宿主实现。 */
@Singleton
class DefaultWebAppBridgeHost @Inject constructor(
    private val pageManager: PageManager,
) : WebAppBridgeHost {

    override fun getLaunchCxt(): AppBridgeResult {
        // A null config gives 500. This keeps it apart from the 401 for a missing token below.
        val config = AppHeaderConfigHolder.config
            ?: return AppBridgeResult.error(500, "获取启动上下文失败")
        // A null or blank token (for example "  ") is turned into null by takeIf, so both cases
        // give 401.
        val token = config.tokenProvider()?.takeIf { it.isNotBlank() }
            ?: return AppBridgeResult.error(401, "未登录或没有可用 Token")
        // includeAuth is true because a non-blank token was confirmed just above.
        val nativeHeaders = config.snapshotCommonHeaders(includeAuth = true)
        // The success data has two keys: "token", the raw token string, and "headers", the header
        // snapshot that includes auth.
        return AppBridgeResult.success(
            mapOf(
                "token" to token,
                "headers" to nativeHeaders,
            ),
        )
    }

    override fun openAppCxt(context: Context, request: OpenAppCxtRequest): OpenAppCxtOutcome {
        // The page name must match exactly. "BattleDetail" or any other value fails with 404.
        if (request.page != "battleDetail") {
            return OpenAppCxtOutcome.Failed(AppBridgeResult.error(404, "不支持的页面"))
        }
        // A missing key and a whitespace-only value both end up as "" and give 400. A value such
        // as " 123 " is opened as "123".
        val battleCanonicalId = request.params["battleCanonicalId"]?.trim().orEmpty()
        if (battleCanonicalId.isEmpty()) {
            return OpenAppCxtOutcome.Failed(AppBridgeResult.error(400, "缺少 battleCanonicalId"))
        }
        // runCatching turns an exception from pageManager.open into the same 500 failure that a
        // result other than Opened gives.
        return runCatching {
            pageManager.open(
                context = context,
                page = InAppPage.MatchDetail(battleCanonicalId),
                source = SOURCE_H5_BRIDGE,
            )
        }.fold(
            onSuccess = { result ->
                if (result == PageOpenResult.Opened) {
                    // closeCurrent is passed back from the request only when the page actually
                    // opened.
                    OpenAppCxtOutcome.Accepted(closeCurrent = request.closeCurrent)
                } else {
                    OpenAppCxtOutcome.Failed(AppBridgeResult.error(500, "无法打开对阵详情"))
                }
            },
            onFailure = {
                OpenAppCxtOutcome.Failed(AppBridgeResult.error(500, "无法打开对阵详情"))
            },
        )
    }

    override suspend fun shareAppCxt(
        context: Context,
        request: ShareAppCxtRequest,
    ): AppBridgeResult {
        // The channel must match exactly. Any other value, including a blank one, falls to the 404
        // branch.
        return when (request.channel) {
            "wechat", "moments" -> {
                // The install check comes first, so shareWebPage is never called when WeChat is
                // missing.
                if (!WechatAuthManager.isWechatInstalled(context)) {
                    AppBridgeResult.error(500, "未安装微信")
                } else {
                    // A blank thumb is sent as null rather than as an empty URL.
                    val dispatched = WechatAuthManager.shareWebPage(
                        context = context,
                        title = request.title,
                        description = request.desc,
                        url = request.url,
                        scene = if (request.channel == "wechat") {
                            // "wechat" maps to Session. Only "moments" can reach the Timeline
                            // branch.
                            WechatShareScene.Session
                        } else {
                            WechatShareScene.Timeline
                        },
                        thumbnailUrl = request.thumb.takeIf { it.isNotBlank() },
                    )
                    // The reported status only reflects shareWebPage's boolean return.
                    if (dispatched) {
                        AppBridgeResult.success(mapOf("status" to "dispatched"))
                    } else {
                        AppBridgeResult.error(500, "分享调起失败")
                    }
                }
            }

            "copyLink" -> {
                // Only the URL is copied; title, desc and thumb are ignored for this channel.
                val copied = ShareUtils.copyToClipboard(
                    context = context,
                    text = request.url,
                    false,
                )
                if (copied) {
                    AppBridgeResult.success(mapOf("status" to "copied"))
                } else {
                    AppBridgeResult.error(500, "复制失败")
                }
            }

            else -> AppBridgeResult.error(404, "不支持的分享渠道")
        }
    }

    private companion object {
        /**
         * This tag is passed as the source to pageManager.open for pages opened through the
         * bridge.
         */
        const val SOURCE_H5_BRIDGE = "h5_bridge"
    }
}
