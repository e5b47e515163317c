/*
 * Every write, read, remove and clear runs inside one of three inline helpers. Each helper catches
 * Exception and logs it, so these calls never pass MMKV errors to callers, and reads return the
 * caller's default instead. The MMKV instance is created lazily on first use. verifyAvailable is
 * the only member that lets a failure escape.
 */
package com.brivirio.billiard.core.data.storage

import com.tencent.mmkv.MMKV
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.storage.StorageService

/**
 * MMKV-based storage implementation with built-in logging.
 *
 * This implementation wraps MMKV to provide:
 * - Logging of failed storage operations
 * - Default values when a read fails
 *
 * @see StorageService The interface this implements
 */
object MmkvStorageService : StorageService {

    private const val TAG = "MmkvStorage"

    /**
     * Because the instance is lazy, MMKV.initialize must run before first use. If the initializer
     * throws, Kotlin's lazy tries again on the next access.
     */
    private val mmkv: MMKV by lazy {
        MMKV.defaultMMKV()
            ?: throw IllegalArgumentException("MMKV.defaultMMKV() returned null")
    }

    /**
     * count() forces the lazy instance and touches the store. Any exception reaches the caller.
     */
    fun verifyAvailable() {
        mmkv.count()
    }

    override fun putInt(key: String, value: Int) {
        encode("Int") { mmkv.encode(key, value) }
    }

    override fun getInt(key: String, defaultValue: Int): Int =
        decode(defaultValue, "Int") { mmkv.decodeInt(key, defaultValue) }

    override fun putString(key: String, value: String) {
        encode("String") { mmkv.encode(key, value) }
    }

    override fun getString(key: String, defaultValue: String): String =
        decode(defaultValue, "String") {
            // decodeString can return null, which is replaced by the default.
            mmkv.decodeString(key, defaultValue) ?: defaultValue
        }

    override fun putBoolean(key: String, value: Boolean) {
        encode("Boolean") { mmkv.encode(key, value) }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        decode(defaultValue, "Boolean") { mmkv.decodeBool(key, defaultValue) }

    override fun putLong(key: String, value: Long) {
        encode("Long") { mmkv.encode(key, value) }
    }

    override fun getLong(key: String, defaultValue: Long): Long =
        decode(defaultValue, "Long") { mmkv.decodeLong(key, defaultValue) }

    override fun remove(key: String) {
        runOperation("remove") { mmkv.removeValueForKey(key) }
    }

    override fun clearAll() {
        runOperation("clear") { mmkv.clearAll() }
    }

    private inline fun encode(type: String, block: () -> Boolean) {
        try {
            // A false result from MMKV is only logged as a warning, so the caller is not told the
            // value was not stored.
            if (!block()) {
                AppLogger.w(TAG, "MMKV encode $type returned false")
            }
        } catch (error: Exception) {
            AppLogger.e(TAG, "MMKV encode $type failed", error)
        }
    }

    /**
     * If block throws, the given default is returned; for example, getInt("x", 5) gives 5.
     */
    private inline fun <T> decode(defaultValue: T, type: String, block: () -> T): T =
        try {
            block()
        } catch (error: Exception) {
            AppLogger.e(TAG, "MMKV decode $type failed", error)
            defaultValue
        }

    private inline fun runOperation(name: String, block: () -> Unit) {
        try {
            block()
        } catch (error: Exception) {
            AppLogger.e(TAG, "MMKV $name failed", error)
        }
    }
}
