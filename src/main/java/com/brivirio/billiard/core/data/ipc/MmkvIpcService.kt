/*
 * Exposes one multi-process MMKV store named "ipc_storage" as an IpcService key-value store. Call
 * init before the first get or put, because the store is created on first access and stays null if
 * creation throws. While it is null, every put does nothing and every get returns its default.
 * Each method catches and logs exceptions instead of throwing them.
 */
package com.brivirio.billiard.core.data.ipc

import android.content.Context
import com.tencent.mmkv.MMKV
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.ipc.IpcService

object MmkvIpcService : IpcService {
    /**
     * This flag is set only after MMKV.initialize succeeds, so a failed init can be retried.
     */
    private var isInitialized = false

    /**
     * The lazy block runs once, so a null from a failed creation is kept for the life of the
     * object.
     */
    private val mmkv: MMKV? by lazy {
        try {
            MMKV.mmkvWithID("ipc_storage", MMKV.MULTI_PROCESS_MODE)
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Failed to get multi-process MMKV", e)
            null
        }
    }

    fun init(context: Context) {
        // After one successful call, later calls return here without initializing MMKV again.
        if (isInitialized) return
        try {
            MMKV.initialize(context)
            isInitialized = true
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "MMKV init failed", e)
        }
    }

    override fun putInt(
        key: String,
        value: Int,
    ) {
        try {
            mmkv?.encode(key, value)
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error putInt key: $key", e)
        }
    }

    override fun getInt(
        key: String,
        defaultValue: Int,
    ): Int =
        try {
            // The elvis covers a null store, and the catch covers a failing read; both return the
            // caller's default.
            mmkv?.decodeInt(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error getInt key: $key", e)
            defaultValue
        }

    override fun putString(
        key: String,
        value: String,
    ) {
        try {
            mmkv?.encode(key, value)
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error putString key: $key", e)
        }
    }

    override fun getString(
        key: String,
        defaultValue: String,
    ): String =
        try {
            // The elvis also covers decodeString returning null, so callers always receive a
            // non-null String.
            mmkv?.decodeString(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error getString key: $key", e)
            defaultValue
        }

    override fun putBoolean(
        key: String,
        value: Boolean,
    ) {
        try {
            mmkv?.encode(key, value)
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error putBoolean key: $key", e)
        }
    }

    override fun getBoolean(
        key: String,
        defaultValue: Boolean,
    ): Boolean =
        try {
            mmkv?.decodeBool(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error getBoolean key: $key", e)
            defaultValue
        }

    override fun putLong(
        key: String,
        value: Long,
    ) {
        try {
            mmkv?.encode(key, value)
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error putLong key: $key", e)
        }
    }

    override fun getLong(
        key: String,
        defaultValue: Long,
    ): Long =
        try {
            mmkv?.decodeLong(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error getLong key: $key", e)
            defaultValue
        }

    override fun remove(key: String) {
        try {
            mmkv?.removeValueForKey(key)
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error remove key: $key", e)
        }
    }

    /**
     * This removes every key in the shared "ipc_storage" store, not only keys written by this
     * process.
     */
    override fun clearAll() {
        try {
            mmkv?.clearAll()
        } catch (e: Exception) {
            AppLogger.e("MmkvIpc", "Error clearAll", e)
        }
    }
}
