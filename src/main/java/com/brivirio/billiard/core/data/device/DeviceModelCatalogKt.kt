@file:JvmName("DeviceModelCatalogKt")

package com.brivirio.billiard.core.data.device

/** 按 `;` 切分并去掉空段后解析 device code + brand：
 *  - 三段及以上 `Android;MI 15 Pro;Xiaomi`  → code=MI 15 Pro, brand=Xiaomi
 *  - 两段 `Android;MI 15 Pro`               → code=MI 15 Pro, brand 为空
 *  - 仅 `MI 15 Pro`（异常格式）            → 直接当 code 用
 *  - 空                                      → ("", "")
 */
internal fun parseOsVersionParts(osVersion: String): OsVersionParts {
    // Blank segments are dropped before indexing, so "Android;;Xiaomi" yields two segments and
    // Xiaomi becomes the code.
    val segs = osVersion.split(';').map { it.trim() }.filter { it.isNotEmpty() }
    return when {
        segs.size >= 3 -> OsVersionParts(deviceCode = segs[1], brand = segs[2])
        segs.size == 2 -> OsVersionParts(deviceCode = segs[1], brand = "")
        segs.size == 1 -> OsVersionParts(deviceCode = segs[0], brand = "")
        else -> OsVersionParts(deviceCode = "", brand = "")
    }
}

/** 品牌前缀兜底：已以品牌名开头的 name（忽略大小写）不再叠加；空 name 退回品牌自身；
 *  品牌与 name 都为空时显示"未知设备"。 */
internal fun prefixBrand(brand: String, deviceName: String): String {
    val b = brand.trim()
    val n = deviceName.trim()
    return when {
        // With no brand, the name stands alone, else the unknown label.
        b.isEmpty() -> n.ifBlank { "未知设备" }
        n.isEmpty() -> b
        // The case-insensitive check keeps "xiaomi 15" with brand "Xiaomi" from becoming "Xiaomi
        // xiaomi 15".
        n.startsWith(b, ignoreCase = true) -> n
        else -> "$b $n"
    }
}
