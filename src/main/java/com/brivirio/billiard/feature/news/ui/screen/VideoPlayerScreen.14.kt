package com.brivirio.billiard.feature.news.ui.screen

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R

// Content of the comment input bar: a text field with a send control.
@Composable
private fun VideoCommentInputBarContent(
    draft: String,
    isSending: Boolean,
    onSend: () -> Unit,
    placeholder: String,
    commentFocusRequester: FocusRequester,
    onDraftChange: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                .padding(top = BilliardTheme.dimens.spacingExtraSmall, bottom = BilliardTheme.dimens.spacingLarge18),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the field all width left after the spacer and the fixed-size send
            // button.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(36.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                    .background(Color(0xFFF3F3F3))
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge14),
                contentAlignment = Alignment.CenterStart
            ) {
                // The placeholder shows only for a truly empty draft; a draft of only spaces hides
                // it but still leaves send disabled.
                if (draft.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = Color(0xFFB0B0B0),
                        style = asSingleLine(BilliardTheme.typography.body1)
                    )
                }
                // Declared after the placeholder so it draws on top in the Box. The caller's
                // FocusRequester lets the screen open the keyboard on this field programmatically.
                BasicTextField(
                    value = draft,
                    onValueChange = onDraftChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(commentFocusRequester),
                    textStyle = asSingleLine(BilliardTheme.typography.body1).copy(
                        color = Color(0xFF1A1A1A)
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(
                        onSend = {
                            if (draft.isNotBlank() && !isSending) {
                                // The keyboard Send action repeats the button's guard, so a blank
                                // draft or an in-flight send cannot be submitted from the IME
                                // either.
                                onSend()
                            }
                        }
                    ),
                    singleLine = true,
                    maxLines = 1
                )
            }

            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingSmall))

            // Whitespace-only drafts count as empty here, and an in-flight send blocks a second
            // tap, which prevents duplicate comments.
            val sendEnabled = draft.isNotBlank() && !isSending
            Box(
                modifier = Modifier
                    .size(width = 52.dp, height = 32.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                    .background(
                        if (sendEnabled) Color(0xFF12B978) else Color(0xFFD0D0D0)
                    )
                    .clickable(
                        enabled = sendEnabled,
                        onClick = onSend
                    ),
                contentAlignment = Alignment.Center
            ) {
                // While sending, the spinner replaces the label inside the fixed 52x32 box, so the
                // row does not shift.
                if (isSending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(BilliardTheme.dimens.iconTiny18),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        text = stringResource(R.string.news_send),
                        color = Color.White,
                        style = asSingleLine(
                            BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
                        )
                    )
                }
            }
        }
    }
}
