/*
 * Connects incoming deep-link URIs and install attribution requests to the Umeng U-Link SDK, and
 * reports each outcome to the caller as a SmartLinkResult. Both entry points first check that the
 * runtime is initialized. They then call the SDK with the application context and a listener that
 * wraps the caller's callback. An exception thrown by the call itself is logged by class name only
 * and reported as sdk_error. The listener turns the SDK's link, install and error callbacks into
 * Link, Install or Error results.
 */
package com.brivirio.billiard.core.analytics

import android.content.Context
import android.net.Uri
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener
import com.brivirio.billiard.core.common.AppLogger

internal class UmengSmartLinkClient(
    private val runtime: UmengRuntime,
    private val appKeyProvider: (Context) -> String = { context -> UMUtils.getAppkey(context) ?: "" },
) : SmartLinkClient {
    override fun handleUri(
        context: Context,
        uri: Uri,
        callback: (SmartLinkResult) -> Unit,
    ) {
        // The SDK is never called before initialization, and the callback receives not_initialized
        // right away.
        if (!runtime.isInitialized()) {
            callback(SmartLinkResult.Error(ERROR_NOT_INITIALIZED))
            return
        }
        // This catches only exceptions thrown during the call itself; normal results arrive later
        // through the listener.
        val failure = runCatching {
            MobclickLink.handleUMLinkURI(
                context.applicationContext,
                ensureUmFromAppkey(uri, appKeyProvider(context.applicationContext)),
                listener(callback),
            )
        }.exceptionOrNull()
        if (failure != null) {
            AppLogger.e(TAG, "U-Link URI handling failed: type=${failure.safeType()}")
            callback(SmartLinkResult.Error(ERROR_SDK))
        }
    }

    override fun requestInstallAttribution(
        context: Context,
        clipboardEnabled: Boolean,
        callback: (SmartLinkResult) -> Unit,
    ) {
        if (!runtime.isInitialized()) {
            callback(SmartLinkResult.Error(ERROR_NOT_INITIALIZED))
            return
        }
        val failure = runCatching {
            MobclickLink.getInstallParams(
                context.applicationContext,
                clipboardEnabled,
                listener(callback),
            )
        }.exceptionOrNull()
        if (failure != null) {
            AppLogger.e(TAG, "U-Link install attribution failed: type=${failure.safeType()}")
            callback(SmartLinkResult.Error(ERROR_SDK))
        }
    }

    private fun listener(callback: (SmartLinkResult) -> Unit): UMLinkListener =
        UmengSmartLinkClientListener(callback)

    private class UmengSmartLinkClientListener(
        private val callback: (SmartLinkResult) -> Unit,
    ) : UMLinkListener {
        override fun onLink(path: String?, params: HashMap<String, String>?) {
            // A null path or null params become empty values, so a Link result always carries a
            // payload.
            callback(SmartLinkResult.Link(SmartLinkPayload(path.orEmpty(), params.orEmpty())))
        }

        override fun onInstall(installParams: HashMap<String, String>?, uri: Uri?) {
            // The query is read only from hierarchical URIs, because Android's query accessors
            // throw on opaque ones; a missing value becomes an empty string.
            val wakeup = uri?.takeIf { it.isHierarchical }?.let { link ->
                link.queryParameterNames.associateWith { link.getQueryParameter(it).orEmpty() }
            }.orEmpty()
            // The payload can be null when the path is blank and both parameter maps are empty.
            callback(SmartLinkResult.Install(buildInstallPayload(uri?.path, installParams.orEmpty(), wakeup)))
        }

        // The SDK's error text is neither logged nor forwarded; every error maps to
        // callback_error.
        override fun onError(error: String?) {
            AppLogger.w(TAG, "U-Link callback error")
            callback(SmartLinkResult.Error(ERROR_CALLBACK))
        }
    }

    private companion object {
        const val TAG = "UmengSmartLink"
        const val ERROR_NOT_INITIALIZED = "not_initialized"
        const val ERROR_SDK = "sdk_error"
        const val ERROR_CALLBACK = "callback_error"
    }
}
