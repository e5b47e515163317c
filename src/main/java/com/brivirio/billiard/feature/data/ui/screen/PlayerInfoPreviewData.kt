/*
 * Builds fixed sample player data. It provides a filled profile, a copy of that profile with some
 * text fields cleared, and five honours turned into UI items. Every honour gets the same game type
 * from honor, and each UI item is given its position in the list as its index.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.PlayerHonor
import com.brivirio.billiard.core.data.repository.PlayerProfile
import com.brivirio.billiard.feature.data.ui.vm.PlayerHonorUiItem
import com.brivirio.billiard.feature.data.ui.vm.toPlayerHonorUiItem

internal object PlayerInfoPreviewData {
    /**
     * Arguments are passed by position, so their order must follow PlayerHonor's parameter order,
     * with the game type always placed second.
     */
    private fun honor(type: String, title: String, content: String, occurTime: String): PlayerHonor =
        PlayerHonor(type, "CHINESE_EIGHT_BALL", title, content, occurTime)

    fun profile(): PlayerProfile = PlayerProfile(
        playerId = "1001",
        name = "郑宇伯",
        enName = "ZHENG Yubo",
        nickName = "小钢炮",
        country = "中国",
        flagUrl = "",
        avatarUrl = "",
        age = 28,
        birthday = "1998-05-12",
        yearsPlaying = "12年",
        region = "河北",
        honors = emptyList(),
        profileSummary = "中式八球选手，以进攻见长。"
    )

    /**
     * copy keeps every other field from profile, such as id, name and age, so only these four text
     * fields differ between the two samples.
     */
    fun blankProfile(): PlayerProfile = profile().copy(
        nickName = "",
        birthday = "",
        region = "",
        profileSummary = ""
    )

    /**
     * The first honour has the longest content string. After mapIndexed, the four MATCH entries
     * get indices 0 to 3 and the GLORY entry gets index 4.
     */
    fun honorItems(): List<PlayerHonorUiItem> = listOf(
        honor(
            type = "MATCH",
            title = "冠军",
            content = "2025 中式八球国际大师赛总决赛中式八球国际大师赛总决赛中式八球国际大师赛总决赛",
            occurTime = "2025-12-06 18:00"
        ),
        honor(
            type = "MATCH",
            title = "亚军",
            content = "2025 中式八球公开赛石家庄站",
            occurTime = "2025-08-15 19:30"
        ),
        honor(
            type = "MATCH",
            title = "季军",
            content = "2024 中式八球青少年锦标赛",
            occurTime = "2024-11-02 14:00"
        ),
        honor(
            type = "MATCH",
            title = "八强",
            content = "2024 中式八球国际精英赛",
            occurTime = "2024-06-20 20:00"
        ),
        honor(
            type = "GLORY",
            title = "最佳人气",
            content = "2023 年度最佳人气球员",
            occurTime = "2023-12-31 12:00"
        )
    ).mapIndexed { index: Int, item: PlayerHonor ->
        item.toPlayerHonorUiItem(index)
    }
}
