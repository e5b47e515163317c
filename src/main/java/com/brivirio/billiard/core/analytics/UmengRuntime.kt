/*
 * Gates analytics SDK setup into two steps: pre-initialization, which needs only the enabled flag,
 * then full initialization after consent, which first ensures pre-initialization. Each step is
 * synchronized, skips repeated work through an atomic flag, and clears that flag on failure so a
 * later call can retry. Registered callbacks run after initialization succeeds.
 */
package com.brivirio.billiard.core.analytics

import android.content.Context
import com.brivirio.billiard.core.common.AppLogger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class UmengRuntime internal constructor(
    private val config: UmengConfig,
    private val operations: UmengRuntimeOperations
) : AnalyticsInitializer {
    /**
     * Binds the Android-backed operations; the internal constructor accepts any
     * UmengRuntimeOperations.
     */
    constructor(context: Context, config: UmengConfig) : this(
        config = config,
        operations = AndroidUmengRuntimeOperations(context, config)
    )

    private val preInitialized = AtomicBoolean(false)
    private val initialized = AtomicBoolean(false)
    private val initializedListeners = CopyOnWriteArrayList<() -> Unit>()

    @Synchronized
    override fun preInitialize(): Boolean {
        if (!config.enabled) return false
        if (preInitialized.get()) return true
        if (!preInitialized.compareAndSet(false, true)) {
            return preInitialized.get()
        }
        return runCatching {
            operations.preInitialize()
            true
        }.onFailure { throwable ->
            preInitialized.set(false)
            AppLogger.e(TAG, "Umeng pre-initialization failed: type=${throwable.safeType()}")
        }.getOrDefault(false)
    }

    @Synchronized
    override fun initializeAfterConsent(): Boolean {
        if (!config.enabled) return false
        if (initialized.get()) return true
        // Calls the synchronized preInitialize while already holding this same monitor, which is
        // reentrant; a failed or disabled pre-initialization blocks initialization.
        if (!preInitialize()) return false

        return runCatching {
            operations.initialize()
            initialized.set(true)
            // Listeners run only after the flag is set; each failure is logged and neither stops
            // the others nor fails initialization.
            initializedListeners.forEach { listener ->
                runCatching(listener).onFailure { throwable ->
                    AppLogger.e(
                        TAG,
                        "Umeng initialization listener failed: type=${throwable.safeType()}"
                    )
                }
            }
            true
        }.onFailure { throwable ->
            initialized.set(false)
            AppLogger.e(TAG, "Umeng initialization failed: type=${throwable.safeType()}")
        }.getOrDefault(false)
    }

    override fun isInitialized(): Boolean = initialized.get()

    @Synchronized
    internal fun addInitializedListener(listener: () -> Unit) {
        initializedListeners += listener
        // A listener added after initialization runs immediately and also stays in the list.
        if (initialized.get()) listener()
    }

    private companion object {
        const val TAG = "UmengRuntime"
    }
}

