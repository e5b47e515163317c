package com.brivirio.billiard.core.data.device

/** 设备型号目录接口：把 osVersion 里的 device code 解析成对用户友好的展示名。 */
interface DeviceModelCatalog {
    /** 从 osVersion 解析出设备展示名。 */
    suspend fun resolveDisplayName(osVersion: String): String

    /** 显式触发目录加载。 */
    suspend fun ensureLoaded()

    /** 重置目录。 */
    fun clear()
}
