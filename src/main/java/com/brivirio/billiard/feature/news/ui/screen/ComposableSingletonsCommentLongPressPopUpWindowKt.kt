/*
 * Builds a preview-style comment long-press sheet from two composable lambdas: the surface lambda
 * wraps the content lambda, which shows three fixed options (reply, like, delete).
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.brivirio.billiard.core.ui.theme.BilliardTheme

object ComposableSingletonsCommentLongPressPopUpWindowKt {
    /**
     * Both callbacks are no-ops, and the option callback ignores the index it gets; remember keeps
     * the same lambda instances across recompositions.
     */
    internal val lambda_1790895076: @Composable () -> Unit = {
        CommentLongPressSheetContent(
            remember { {} },
            listOf(
                "回复",
                "点赞",
                "删除"
            ),
            remember { { _: Int -> } }
        )
    }

    /**
     * Only the top corners are rounded, giving the full-width surface a sheet-like top edge.
     */
    internal val lambda_1666150121: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(
                topStart = BilliardTheme.dimens.radiusExtraLarge,
                topEnd = BilliardTheme.dimens.radiusExtraLarge
            ),
            color = BilliardTheme.colors.surface,
            content = lambda_1790895076
        )
    }
}
