package com.brivirio.billiard.core.data.storage

import android.content.Context
import com.brivirio.billiard.core.common.storage.StorageService

/** StorageService over one SharedPreferences file; used when MMKV cannot start. */
class SharedPreferencesStorageService(context: Context, preferencesName: String) : StorageService {
    private val preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    override fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
    override fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)
    override fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
    override fun getString(key: String, defaultValue: String): String =
        preferences.getString(key, defaultValue) ?: defaultValue
    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)
    override fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
    override fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)
    override fun remove(key: String) = preferences.edit().remove(key).apply()
    override fun clearAll() = preferences.edit().clear().apply()
}
