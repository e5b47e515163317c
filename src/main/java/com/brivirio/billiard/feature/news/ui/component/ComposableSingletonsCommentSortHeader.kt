/*
 * Keeps one composable lambda as a field of a single object, so the same instance is reused; it
 * draws the small selected-state icon from the core UI resources.
 */
package com.brivirio.billiard.feature.news.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

internal object ComposableSingletonsCommentSortHeader {
    /**
     * Color.Unspecified leaves the drawable's own colors untinted, and the null description keeps
     * the icon out of accessibility.
     */
    internal val `lambda_1687505868`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
            painter = painterResource(id = R.drawable.ic_selected_true),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }
}
