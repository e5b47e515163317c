/*
 * Draws a player avatar through BilliardAvatar with the shared tournament avatar colours. The name
 * serves both as the displayed text and as the accessibility description.
 */
@file:JvmName("TournamentDetailPrimitivesKt")

package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import com.brivirio.billiard.core.ui.component.BilliardAvatar

@Composable
fun TournamentPlayerAvatar(
    name: String,
    avatarUrl: String,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    BilliardAvatar(
        text = name,
        modifier = modifier,
        size = size,
        containerColor = TournamentPrimitiveTokens.avatarBackground,
        contentColor = TournamentPrimitiveTokens.avatarText,
        avatarUrl = avatarUrl,
        contentDescription = name,
        textStyle =
            TextStyle(
                fontSize = (size.value * 0.4f).sp,
                fontWeight = FontWeight.Medium,
            ),
    )
}
