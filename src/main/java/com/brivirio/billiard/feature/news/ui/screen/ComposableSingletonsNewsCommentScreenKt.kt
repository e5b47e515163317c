/*
 * Holds two fixed composable lambdas kept as object fields: a row-scoped retry label and a centred
 * tip for a lazy list item.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

@Suppress("all")
object ComposableSingletonsNewsCommentScreenKt {
	/**
	 * Row-scoped content showing only the shared retry string, so it fits anywhere RowScope
	 * content is expected.
	 */
	internal val `lambda$-1768250061`: @Composable RowScope.() -> Unit = {
		Text(text = stringResource(id = R.string.common_retry))
	}
	/**
	 * Lazy list item: a full-width box padded by spacingHuge40 above and below, with its content
	 * centred.
	 */
	internal val `lambda$1485530102`: @Composable LazyItemScope.() -> Unit = {
		Box(modifier = Modifier.fillMaxWidth().padding(vertical = BilliardTheme.dimens.spacingHuge40), contentAlignment = Alignment.Center) {
			// This string comes from the news feature's own R, unlike the retry label, which uses
			// the imported core UI R.
			Text(text = stringResource(id = com.brivirio.billiard.feature.news.R.string.news_empty_comment_tip), color = BilliardTheme.colors.secondaryText, style = BilliardTheme.typography.caption)
		}
	}
}
