package com.brivirio.billiard.core.common.storage

/** 键值存储接口：读取失败返回默认值 */
interface StorageService {
    fun putInt(key: String, value: Int)
    fun getInt(key: String, defaultValue: Int): Int
    fun putString(key: String, value: String)
    fun getString(key: String, defaultValue: String): String
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putLong(key: String, value: Long)
    fun getLong(key: String, defaultValue: Long): Long
    fun remove(key: String)
    fun clearAll()
}
