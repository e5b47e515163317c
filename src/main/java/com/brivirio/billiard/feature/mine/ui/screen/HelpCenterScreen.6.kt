package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.QuestionInfo
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

// One expandable question row: the question title with an arrow that turns when
// expanded, and the answer below it when the row is open, followed by a divider.
@Composable
private fun HelpQuestionItem(
    info: QuestionInfo,
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The click covers the whole column, including the open answer and the divider, so tapping the
    // answer also toggles the row.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(23.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = HelpCenterLayout.contentHorizontalPadding,
                    end = HelpCenterLayout.questionEndPadding,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title only the width left after the fixed arrow box. A long
            // question is cut to one line with an ellipsis and never pushes the arrow out.
            Text(
                text = info.question,
                modifier = Modifier.weight(1f),
                color = BilliardTheme.colors.onSurface,
                style = BilliardTheme.typography.subtitle1.asSingleLine(),
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Box(
                modifier = Modifier.size(HelpCenterLayout.questionArrowBoxSize),
                contentAlignment = Alignment.Center
            ) {
                // The same chevron points the other way when open: it turns 180 degrees when
                // expanded and 0 when closed. It has no content description, so screen readers
                // skip it.
                Icon(
                    painter = painterResource(R.drawable.ic_help_question_chevron),
                    contentDescription = null,
                    modifier = Modifier
                        .size(
                            width = HelpCenterLayout.questionArrowWidth,
                            height = HelpCenterLayout.questionArrowHeight,
                        )
                        .rotate(if (expanded) 180f else 0f),
                    tint = Color(0xFF292D32),
                )
            }
        }
        // The answer is only composed while expanded, so a closed row's height is just the title,
        // spacers and divider.
        if (expanded) {
            Spacer(modifier = Modifier.height(10.dp))
            // A blank content falls back to the summary, so an open row always shows some answer
            // text. If both are blank, the row opens to only the spacing.
            Text(
                text = info.content.ifBlank { info.summary },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = HelpCenterLayout.contentHorizontalPadding,
                        end = HelpCenterLayout.contentHorizontalPadding,
                        bottom = HelpCenterLayout.answerBottomPadding
                    ),
                color = BilliardPalette.gray999,
                style = BilliardTheme.typography.body1,
                fontWeight = FontWeight.Normal,
            )
        }
        // This matches the 23dp top spacer, so the title sits centred when closed.
        Spacer(modifier = Modifier.height(23.dp))
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = HelpCenterLayout.dividerHorizontalPadding),
            thickness = HelpCenterLayout.dividerHeight,
            color = BilliardTheme.colors.divider,
        )
    }
}
