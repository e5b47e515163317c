/*
 * Picks one of two bell drawables from the reserved flag and shows it through a Material3 Icon at
 * 24 by 24 dp, passing the content description through unchanged.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.R

/**
 * 台桌预定“铃铛”图标。
 *
 * “已预定/未预定”两套铃铛分别使用静态资源，不做着色。
 */
@Composable
fun BilliardBookingBellIcon(
    reserved: Boolean,
    contentDescription: String?,
    modifier: Modifier = Modifier
) {
    // The size is appended after the caller's modifier, so a size the caller has already set takes
    // precedence over the 24 dp default.
    Icon(
        painter = painterResource(
            id = if (reserved) {
                R.drawable.ic_billiard_booking_bell_filled
            } else {
                R.drawable.ic_billiard_booking_bell_outline
            }
        ),
        contentDescription = contentDescription,
        modifier = modifier.size(width = 24.dp, height = 24.dp),
        tint = Color.Unspecified
    )
}
