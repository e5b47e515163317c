/*
 * Links an ad-conversion attribution SDK to user consent and to the install channel. After
 * consent, initializeAfterConsent reads the channel from HumeSDK and only sets up the SDK and
 * sends its launch event when that channel is non-empty. Three atomic flags record the channel
 * match, initialization and launch-event state, and reportRegisterOnLogin sends a register event
 * only when all three are set and the user is new. Setup runs on the main thread, and callers on
 * other threads block until it finishes.
 */
package com.brivirio.billiard.core.analytics

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback
import com.bytedance.ads.convert.config.BDConvertConfig
import com.bytedance.ads.convert.depend.CustomOaidCallback
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.bytedance.hume.readapk.HumeSDK
import com.brivirio.billiard.core.common.AppLogger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class OceanEngineAttribution(
    context: Context,
    private val config: OceanEngineAttributionConfig,
) {
    /**
     * Setup later casts this to Application, so the application context must be one.
     */
    internal val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set on each enabled call from the channel read, before initialization is attempted, and not
     * cleared if setup fails.
     */
    private val channelMatched = AtomicBoolean(false)
    private val initialized = AtomicBoolean(false)
    private val launchEventSent = AtomicBoolean(false)

    val isTargetChannel: Boolean
        get() = channelMatched.get()

    /**
     * Returns false when disabled, unmatched or failed, and true once setup has succeeded. Later
     * calls then return at the first check without reading the channel again.
     */
    fun initializeAfterConsent(): Boolean {
        if (!config.enabled) return false
        if (initialized.get()) return true

        val channel = readHumeChannel()
        val matched = !channel.isNullOrEmpty()
        channelMatched.set(matched)
        AppLogger.i(
            TAG,
            "humeChannel=$channel, packageChannel=${config.channel}, matched=$matched",
        )
        if (!matched) return false

        // Handles two callers that both passed the earlier check. The loser returns the current
        // flag, which is already true even while the winner's setup is still running.
        if (!initialized.compareAndSet(false, true)) return initialized.get()

        return runCatching {
            ensureOnMainThread {
                val application = appContext as Application
                val convertConfig = BDConvertConfig().apply {
                    setEnableOAID(false)
                    // With automatic launch sending off, the launch event is sent explicitly
                    // below, so launchEventSent marks exactly when it went out.
                    setAutoSendLaunchEvent(false)
                    setLifecycleCallback(loggingLifecycleCallback)
                    // With OAID lookup disabled, this callback supplies the device's ANDROID_ID to
                    // the SDK instead.
                    setCustomOaidCallback(object : CustomOaidCallback {
                        @SuppressLint("HardwareIds")
                        override fun get(): String = Settings.Secure.getString(
                            (appContext as Application).contentResolver,
                            Settings.Secure.ANDROID_ID,
                        )
                    })
                }
                BDConvert.init(application, convertConfig)
                BDConvert.sendLaunchEvent(appContext)
                launchEventSent.set(true)
            }
            true
        }.getOrElse { error ->
            initialized.set(false)
            launchEventSent.set(false)
            AppLogger.e(TAG, "OceanEngine attribution init failed: ${error.javaClass.simpleName}")
            false
        }
    }

    fun reportRegisterOnLogin(
        method: String,
        isNewUser: Boolean,
    ) {
        // Every gate must hold. For example, a new user on a matched channel reports nothing if
        // the launch event has not been sent.
        if (!isNewUser || !channelMatched.get() || !initialized.get() || !launchEventSent.get()) return

        // A blank method falls back to the default: "  " becomes "app", and " sms " becomes "sms".
        val safeMethod = method.trim().ifBlank { DEFAULT_REGISTER_METHOD }
        runCatching {
            ConvertReportHelper.onEventRegister(safeMethod, true)
            AppLogger.i(TAG, "register event sent, method=$safeMethod")
        }.onFailure { error ->
            AppLogger.e(TAG, "register event failed: ${error.javaClass.simpleName}")
        }
    }

    /**
     * Only logs SDK outcomes, and records exception class names rather than exception messages.
     */
    private val loggingLifecycleCallback = object : BDConvertLifecycleCallback {
        override fun onInitSuccess() {
            AppLogger.i(TAG, "init success")
        }

        override fun onInitFailure(reason: Int, throwable: Throwable?) {
            AppLogger.e(TAG, "init failure reason=$reason, error=${throwable?.javaClass?.simpleName.orEmpty()}")
        }

        override fun onEventSendSuccess(eventName: String, requestId: String) {
            AppLogger.i(TAG, "event send success name=$eventName, requestId=$requestId")
        }

        override fun onEventSendFailure(
            eventName: String,
            reason: Int,
            requestId: String,
            throwable: Throwable?,
        ) {
            AppLogger.e(
                TAG,
                "event send failure name=$eventName, reason=$reason, requestId=$requestId, error=${throwable?.javaClass?.simpleName.orEmpty()}",
            )
        }

        override fun onOtherError(reason: Int, message: Throwable?) {
            AppLogger.e(TAG, "other error reason=$reason, error=${message?.javaClass?.simpleName.orEmpty()}")
        }
    }

    /**
     * A thrown error becomes an empty string, which initializeAfterConsent treats as no channel
     * and so skips setup.
     */
    private fun readHumeChannel(): String? {
        return runCatching {
            HumeSDK.getChannel(appContext)
        }.getOrElse { error ->
            AppLogger.e(TAG, "HumeSDK.getChannel failed: ${error.javaClass.simpleName}")
            ""
        }
    }

    // Runs the block on the main thread, waiting for it and rethrowing its failure when called elsewhere.
    private fun ensureOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }

        // The latch holds the caller until the posted block has run. countDown sits in finally so
        // that an exception cannot leave the caller waiting.
        val latch = CountDownLatch(1)
        var failure: Throwable? = null
        mainHandler.post {
            try {
                block()
            } catch (error: Throwable) {
                failure = error
            } finally {
                latch.countDown()
            }
        }
        latch.await()
        // Because the failure is rethrown on the calling thread, initializeAfterConsent's
        // runCatching handles it the same way whichever thread ran the block.
        failure?.let { throw it }
    }

    private companion object {
        const val TAG = "OceanEngineAttribution"
        const val DEFAULT_REGISTER_METHOD = "app"
    }
}
