/*
 * Holds one fixed composable that renders the feedback reply tip string in the theme's body1
 * style.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

// Tip text shown while feedback is still awaiting a reply.
object ComposableSingletonsFeedbackRecordsScreen {
    /**
     * Padding and colour come from FeedbackRecordsLayout, so spacing or colour changes belong
     * there; the lambda takes no inputs and always renders the same text.
     */
    internal val lambda1235608647: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.mine_feedback_reply_tips),
            modifier = Modifier.padding(FeedbackRecordsLayout.pendingTipPadding),
            style = BilliardTheme.typography.body1,
            color = FeedbackRecordsLayout.pendingTipTextColor,
        )
    }
}
