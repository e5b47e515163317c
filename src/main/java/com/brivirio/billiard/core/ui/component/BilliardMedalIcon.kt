/*
 * Maps a rank to a gold, silver or bronze medal drawable and draws it at a fixed 24 by 24 dp size,
 * with a test tag that includes the rank.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R

private val MedalWidth: Dp = 24.dp

private val MedalHeight: Dp = 24.dp

/**
 * 排名勋章图标。
 *
 * 规则：
 * - 1 名：金牌
 * - 2 名：银牌
 * - 3 名：铜牌
 * - 其他名次（包括无名次）：不显示任何内容
 */
@Composable
fun BilliardMedalIcon(
    rank: Int,
    modifier: Modifier = Modifier,
) {
    // Any rank other than 1 to 3, such as 0 or 4, returns before Image is called, so nothing is
    // drawn.
    val iconRes = when (rank) {
        1 -> R.drawable.ic_medal_gold
        2 -> R.drawable.ic_medal_silver
        3 -> R.drawable.ic_medal_bronze
        else -> return
    }

    // The tag embeds the rank, so rank 2 gives billiard_medal_2.
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = null, // 装饰性图标，内容描述由调用方提供
        modifier = modifier
            .testTag("billiard_medal_$rank")
            .size(
                width = MedalWidth,
                height = MedalHeight,
            ),
    )
}
