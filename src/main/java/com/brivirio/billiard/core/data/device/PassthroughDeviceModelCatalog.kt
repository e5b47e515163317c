package com.brivirio.billiard.core.data.device

/** 兜底实现：不查目录，直接把 osVersion 解析后用品牌 + device code 呈现；
 *  解析不出 device code 时退回整段 osVersion。 */
object PassthroughDeviceModelCatalog : DeviceModelCatalog {
    override suspend fun resolveDisplayName(osVersion: String): String {
        val (deviceCode, brand) = parseOsVersionParts(osVersion)
        // An empty code means every segment was blank, so blank input ends as the unknown label.
        return prefixBrand(brand, deviceCode.ifEmpty { osVersion.trim() })
    }
    override suspend fun ensureLoaded() = Unit
    override fun clear() = Unit
}
