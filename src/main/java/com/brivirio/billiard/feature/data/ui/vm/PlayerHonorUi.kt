/*
 * Turns a PlayerHonor into display text plus a medal rank from 1 to 3, or null. The main line is
 * content, falling back to title, and medalRank scans the type and title for keywords.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.PlayerHonor

/** 荣誉类型与标题中的空白和连字符分隔符。 */
private val HONOR_SEPARATOR_REGEX = Regex("[\\s-]+")

/** 将荣誉转换为 UI 展示项，index 参与生成唯一 key。 */
fun PlayerHonor.toPlayerHonorUiItem(index: Int): PlayerHonorUiItem {
    val primary = content.ifBlank { title }
    // The index in the key keeps two identical honors apart. The result is empty when the title is
    // blank or already used as the main line.
    return PlayerHonorUiItem(
        key = listOf(occurTime, title, content, type, index).joinToString("_"),
        secondary = occurTime,
        primary = primary,
        result = title.takeIf { it.isNotBlank() && it != primary }.orEmpty(),
        medalRank = medalRank(),
    )
}

/** 根据类型和标题中的关键词识别奖牌名次。 */
private fun PlayerHonor.medalRank(): Int? {
    // Separators become "_", so "Runner-up" and "runner up" both match RUNNER_UP.
    val marker = "$type $title"
        .uppercase()
        .replace(HONOR_SEPARATOR_REGEX, "_")
    // The checks run in order, so text containing both GOLD and SILVER gets 1.
    return when {
        marker.containsAny("CHAMPION", "FIRST", "GOLD", "冠军", "第一名") -> 1
        marker.containsAny("RUNNER_UP", "SECOND", "SILVER", "亚军", "第二名") -> 2
        marker.containsAny("THIRD", "BRONZE", "季军", "第三名") -> 3
        else -> null
    }
}

/** 判断是否包含任一关键词。 */
private fun String.containsAny(vararg candidates: String): Boolean = candidates.any { contains(it) }
