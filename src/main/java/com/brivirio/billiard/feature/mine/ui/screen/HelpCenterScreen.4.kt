package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

// Search hero at the top of the help centre page: a header band with a welcome
// line, a subtitle and a search field with a hint.
@Composable
private fun HelpHero(
    searchKeyword: String,
    onSearchKeywordChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(HelpCenterLayout.headerColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // The horizontal inset is on the column rather than the Box, so the header colour spans
        // the full width while all hero content shares one margin.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = HelpCenterLayout.contentHorizontalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(HelpCenterLayout.heroTitleTopGap))
            Text(
                text = stringResource(R.string.mine_help_welcome),
                color = BilliardTheme.colors.onPrimary,
                fontWeight = FontWeight.Bold,
                style = BilliardTheme.typography.h2.asSingleLine(),
            )
            Spacer(modifier = Modifier.height(HelpCenterLayout.heroSubtitleTopGap))
            Text(
                text = stringResource(R.string.mine_help_welcome_sub),
                color = HelpCenterLayout.heroSecondaryTextColor,
                fontWeight = FontWeight.Normal,
                style = BilliardTheme.typography.caption,
            )
            Spacer(modifier = Modifier.height(HelpCenterLayout.searchTopGap))
            // The search bar has a fixed height, and singleLine on the field keeps input from
            // wrapping past it.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(HelpCenterLayout.searchHeight),
                shape = RoundedCornerShape(HelpCenterLayout.searchCornerRadius),
                color = BilliardTheme.colors.surface,
            ) {
                // CenterStart vertically centres the field inside the fixed-height bar.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = HelpCenterLayout.searchHorizontalPadding),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The field is controlled: it shows whatever searchKeyword the caller passes,
                    // so an edit appears only if the caller feeds the new value back in.
                    BasicTextField(
                        value = searchKeyword,
                        onValueChange = onSearchKeywordChanged,
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = BilliardTheme.typography.body1.asSingleLine().copy(
                            color = BilliardTheme.colors.monthTextColor,
                            fontWeight = FontWeight.Normal,
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        singleLine = true,
                        cursorBrush = SolidColor(BilliardTheme.colors.onSurface),
                        decorationBox = { innerTextField ->
                            Box(contentAlignment = Alignment.CenterStart) {
                                // The hint shows only while the keyword is empty, and sits in the
                                // same CenterStart box as the field so it lines up where typed
                                // text begins.
                                if (searchKeyword.isEmpty()) {
                                    Text(
                                        text = stringResource(R.string.mine_help_search_hint),
                                        color = HelpCenterLayout.searchHintColor,
                                        fontWeight = FontWeight.Normal,
                                        style = BilliardTheme.typography.body1.asSingleLine(),
                                    )
                                }
                                // Compose requires decorationBox to call innerTextField exactly
                                // once, otherwise no editable text or cursor is drawn.
                                innerTextField()
                            }
                        },
                    )
                }
            }
            // The Box wraps its content, so this gap is what extends the coloured band below the
            // search bar.
            Spacer(modifier = Modifier.height(HelpCenterLayout.searchBottomGap))
        }
    }

}
