package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import com.brivirio.billiard.core.ui.theme.BilliardTheme

// Bordered, padded single-line text field whose placeholder shows while the value is blank.
@Composable
private fun ProfileEditInput(
    value: String,
    placeholder: String,
    enabled: Boolean,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit,
) {
    // Height is set before padding, so the top padding eats into inputOuterHeight and the bordered
    // field gets only what remains.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(ProfileEditLayout.inputOuterHeight)
            .padding(horizontal = ProfileEditLayout.inputHorizontalPadding)
            .padding(top = ProfileEditLayout.inputTopPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The border is applied before the text padding, so the border follows the full field edge
        // and the text sits inset inside it.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = ProfileEditLayout.inputBorderWidth,
                    color = ProfileEditLayout.inputBorderColor,
                    shape = RoundedCornerShape(ProfileEditLayout.inputRadius),
                )
                .padding(horizontal = ProfileEditLayout.inputTextPadding),
            enabled = enabled,
            readOnly = false,
            textStyle = BilliardTheme.typography.body1.copy(
                color = BilliardTheme.colors.primaryText,
                fontWeight = FontWeight.Medium,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // isBlank, not isEmpty, so a whitespace-only value still shows the placeholder
                    // behind the typed spaces.
                    if (value.isBlank()) {
                        Text(
                            text = placeholder,
                            color = BilliardTheme.colors.secondaryText,
                            style = BilliardTheme.typography.body1,
                        )
                    }
                    // Must run on every recomposition, even while the placeholder shows, or the
                    // field loses its editable text and cursor. Because it comes after the
                    // placeholder in the Box, the input draws on top of it.
                    innerTextField()
                }
            },
        )
    }
}
