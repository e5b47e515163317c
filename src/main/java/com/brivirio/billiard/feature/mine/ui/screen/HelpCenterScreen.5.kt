package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

@Composable
private fun HelpCategoryRow(
    onCategoryClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The list order is the left-to-right display order, and the id strings are what
    // onCategoryClick receives.
    val items = listOf(
        HelpCategorySpec(stringResource(R.string.mine_help_category_account), R.drawable.ic_help_category_account, "1"),
        HelpCategorySpec(stringResource(R.string.mine_help_category_booking), R.drawable.ic_help_category_booking, "2"),
        HelpCategorySpec(stringResource(R.string.mine_help_category_invite), R.drawable.ic_help_category_invite, "3"),
        HelpCategorySpec(stringResource(R.string.mine_help_category_settings), R.drawable.ic_help_category_settings, "4"),
    )
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(HelpCenterLayout.categoryAreaHeight)
            .padding(
                start = HelpCenterLayout.categoryInnerHorizontalPadding,
                end = HelpCenterLayout.categoryInnerHorizontalPadding,
                top = HelpCenterLayout.categoryTopPadding,
                bottom = HelpCenterLayout.categoryBottomPadding
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        items.forEach { spec ->
            val onClick = remember(onCategoryClick, spec) { { onCategoryClick(spec.categoryId) } }
            HelpCategoryItem(
                spec = spec,
                onClick = onClick,
                modifier = Modifier
                    .weight(1f)
            )
        }
    }
}

@Composable
private fun HelpCategoryItem(
    spec: HelpCategorySpec,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Icon(
            painter = painterResource(spec.iconRes),
            contentDescription = null,
            modifier = Modifier.size(HelpCenterLayout.categoryIconBoxSize),
            tint = Color.Unspecified
        )
        Spacer(Modifier.height(HelpCenterLayout.categoryTextTopGap))
        // A title longer than the item's width stays on one line and is cut off.
        Text(
            text = spec.title,
            modifier = Modifier.fillMaxWidth(),
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = HelpCenterLayout.categoryLabelColor,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Normal,
            maxLines = 1
        )
    }
}
