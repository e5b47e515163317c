/*
 * Renders the common retry string as Text. Because it is a RowScope extension, it can only be
 * called inside a Row.
 */
package com.brivirio.billiard.core.ui.paging

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.R

/**
 * 分页列表页脚中重试按钮的文字。
 */
@Composable
private fun RowScope.RetryText() {
    Text(text = stringResource(R.string.common_retry))
}
