/*
 * Draws the footer under a paginated list from flags the caller passes in. It shows a small
 * spinner with a loading caption, or an error message with a retry button, or a notice that no
 * more data remains. The footer holds no state of its own, so it changes only when the caller
 * recomposes it with new values.
 */
package com.brivirio.billiard.core.ui.paging

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

@Composable
fun PaginatedLazyColumnFooter(
    isLoadingMore: Boolean,
    loadMoreError: AppError?,
    isEndReached: Boolean,
    hasItems: Boolean,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // With no items, nothing is drawn, not even the padded column, even when isLoadingMore or
    // loadMoreError is set.
    if (!hasItems) return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = 0.dp,
                vertical = BilliardTheme.dimens.spacingMedium
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The branches are checked in order, so loading beats error and error beats end of list.
        // For example, isLoadingMore = true with a non-null loadMoreError shows only the spinner.
        // If no branch matches, the column stays empty but still takes its vertical padding.
        when {
            isLoadingMore -> {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The spinner is sized to iconTiny with a 2dp stroke so it sits in one row
                    // beside the caption.
                    CircularProgressIndicator(
                        modifier = Modifier.size(BilliardTheme.dimens.iconTiny),
                        strokeWidth = 2.dp
                    )
                    Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingSmall))
                    Text(
                        text = stringResource(R.string.common_loading_more),
                        color = BilliardTheme.colors.secondaryText,
                        style = BilliardTheme.typography.caption
                    )
                }
            }
            loadMoreError != null -> {
                Text(
                    text = stringResource(R.string.common_load_more_failed),
                    color = BilliardTheme.colors.error,
                    style = BilliardTheme.typography.caption
                )
                Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
                // Tapping only calls onRetry. The caller must update isLoadingMore or
                // loadMoreError to replace this error view.
                TextButton(
                    onClick = onRetry
                ) {
                    Text(
                        text = stringResource(R.string.common_retry),
                        color = BilliardTheme.colors.primary,
                        style = BilliardTheme.typography.body1
                    )
                }
            }
            // Reached only when nothing is loading and no error is set.
            isEndReached -> {
                Text(
                    text = stringResource(R.string.common_no_more_data),
                    color = BilliardTheme.colors.secondaryText,
                    style = BilliardTheme.typography.caption
                )
            }
        }
    }
}
