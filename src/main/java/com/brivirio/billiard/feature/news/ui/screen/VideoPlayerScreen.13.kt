package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.component.transparentTopShadow
import com.brivirio.billiard.core.ui.ime.billiardImePadding

// Comment input bar: a white surface above the keyboard that hosts the input row and
// optionally draws a shadow along its top edge.
@Composable
private fun VideoCommentInputBar(
    text: String,
    placeholder: String,
    isSubmitting: Boolean,
    focusRequester: FocusRequester,
    showTopShadow: Boolean = false,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit
) {
    // Surface elevation is zero, so only the custom top shadow is drawn.
    Surface(
        modifier = if (showTopShadow) {
            // The drop shadow sits before the IME padding, so it outlines the whole padded bar.
            Modifier
                .fillMaxWidth()
                .dropShadow(RoundedCornerShape(0.dp), transparentTopShadow())
                .billiardImePadding()
        } else {
            Modifier
                .fillMaxWidth()
                .billiardImePadding()
        },
        color = Color.White,
        shadowElevation = 0.dp
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field fills the width the button leaves, and it locks during submission so the
            // text being sent cannot change.
            TextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester),
                placeholder = { Text(placeholder) },
                enabled = !isSubmitting
            )
            // Send stays disabled while a submit is in flight and when the text is empty or only
            // whitespace, which blocks double sends and blank comments.
            TextButton(onClick = onSend, enabled = !isSubmitting && text.isNotBlank()) {
                Text("Send")
            }
        }
    }
}
