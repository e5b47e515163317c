/*
 * Compose blocks for loading, error, empty and in-list status states, drawn with BilliardTheme
 * colors, typography and spacing. Each one fills the space it is given, except the status row,
 * which fills only the width. It paints a background color and centers its content, and the caller
 * picks which block to show from its own screen state. The error block turns an AppError into text
 * through a private composable mapper and sends retry taps back through onRetry. The empty
 * variants differ in illustration, icon size and text color, and the match variant takes string
 * resource ids instead of strings.
 */
package com.brivirio.billiard.core.ui.component

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.toUserFacingErrorMessage
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * 统一加载态组件。
 */
@Composable
fun BilliardLoadingContent(
    modifier: Modifier = Modifier,
    backgroundColor: Color = BilliardTheme.colors.surface
) {
    // The caller's modifier comes first in the chain, so any padding it carries sits outside the
    // fill and background.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // No progress value is passed, so the spinner runs indeterminately until the caller swaps
        // this block out.
        CircularProgressIndicator(color = BilliardTheme.colors.primary)
    }
}

/**
 * 统一错误态组件。
 */
@Composable
fun BilliardErrorContent(
    error: AppError?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = BilliardTheme.colors.surface
) {
    // A null error gives a null message here, so the Text below falls back to the
    // common_unknown_error string.
    val message = error?.toLocalizedMessage()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(BilliardTheme.dimens.spacingExtraLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = message ?: stringResource(R.string.common_unknown_error),
            color = BilliardTheme.colors.error,
            style = BilliardTheme.typography.body1,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
        // onRetry is passed straight through and this block keeps no state, so the screen changes
        // only after the caller updates what it shows.
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = BilliardTheme.colors.primary)
        ) {
            Text(text = stringResource(R.string.common_retry))
        }
    }
}

/**
 * 统一空态组件。
 */
@Composable
fun BilliardEmptyContent(
    message: String = stringResource(R.string.common_empty),
    modifier: Modifier = Modifier,
    backgroundColor: Color = BilliardTheme.colors.surface,
    textColor: Color = BilliardTheme.colors.secondaryText
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            // contentDescription is null, so the fixed 159×105 dp illustration is skipped by
            // accessibility services.
            Icon(
                painter = painterResource(R.drawable.ic_empty),
                contentDescription = null,
                modifier = Modifier.size(159.dp, 105.dp),
                tint = Color.Unspecified  // 禁用着色，显示原始图标
            )

            // textColor defaults to the theme's secondaryText, and the caller can override it.
            Text(
                text = message,
                color = textColor,
                style = BilliardTheme.typography.body1,
                textAlign = TextAlign.Center
            )
        }
    }
}


/**
 * 统一空态组件——播放页专用。
 */
@Composable
fun BilliardEmptyVideoContent(
    message: String = stringResource(R.string.common_empty),
    modifier: Modifier = Modifier,
    backgroundColor: Color = BilliardTheme.colors.surface
) {
    // Same layout as BilliardEmptyContent, but with a video illustration at 165×108 dp and a fixed
    // gray666 text color instead of a parameter.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Icon(
                painter = painterResource(R.drawable.ic_no_video),
                contentDescription = null,
                modifier = Modifier.size(165.dp, 108.dp),
                tint = Color.Unspecified  // 禁用着色，显示原始图标
            )

            Text(
                text = message,
                color = BilliardPalette.gray666,
                style = BilliardTheme.typography.body1,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Both messages are string resource ids, and a message2 of 0 means there is no second line. For
 * example, message2 = 0 shows one gray line with a 159×105 dp icon, while any other id adds a bold
 * second line and enlarges the icon.
 */
@Composable
fun BilliardEmptyMatchContent(
    @StringRes message: Int = R.string.common_empty,
    @StringRes message2: Int = 0,
    modifier: Modifier = Modifier,
    backgroundColor: Color = BilliardTheme.colors.surface
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            // The icon size is chosen from message2, so 0 gives 159×105 dp and any other value
            // gives 240×180 dp.
            Icon(
                painter = painterResource(R.drawable.ic_empty_match),
                contentDescription = null,
                modifier = Modifier.size(
                    if(message2==0) 159.dp else 240.dp,
                    if(message2==0) 105.dp else 180.dp
                ),
                tint = Color.Unspecified
            )

            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))

            // The resource id is resolved here, and the style is passed through asSingleLine.
            Text(
                text = stringResource(message),
                color = BilliardPalette.gray999,
                style = asSingleLine(BilliardTheme.typography.body1),
                textAlign = TextAlign.Center
            )
            // This guard keeps stringResource from being called with 0, which is not a valid
            // resource id and would fail to resolve.
            if(message2 != 0){
                Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
                Text(
                    text = stringResource(message2),
                    color = BilliardPalette.color12B978,
                    style = asSingleLine(BilliardTheme.typography.body1.copy(
                            fontWeight = FontWeight.Bold
                    )),
                    textAlign = TextAlign.Center
                )
            }

        }
    }
}

/** Status row inside a list: a spinner while [message] is null, else the message text. */
@Composable
fun BilliardStatusContent(
    message: String? = null,
    modifier: Modifier = Modifier,
) {
    // The row fills only the width, and its height comes from the spinner or text plus spacingHuge
    // vertical padding.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = BilliardTheme.dimens.spacingHuge),
        contentAlignment = Alignment.Center,
    ) {
        // Only null shows the spinner, so an empty string renders an empty Text rather than a
        // loading indicator.
        if (message == null) {
            CircularProgressIndicator(color = BilliardTheme.colors.primary)
        } else {
            Text(
                text = message,
                color = BilliardTheme.colors.secondaryText,
                style = BilliardTheme.typography.body1,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The mapper is composable because stringResource needs a composition, so it can only be called
 * from composable code such as BilliardErrorContent.
 */
@Composable
private fun AppError.toLocalizedMessage(): String {
    // Auth, Network, Server and Unknown map to fixed resource strings. A Biz error's message goes
    // through toUserFacingErrorMessage first. A result that still begins with "biz_" (for example
    // "biz_x") is replaced by the generic unknown-error string, and any other result is shown as
    // it is.
    return when (this) {
        AppError.Auth -> stringResource(R.string.common_auth_error)
        AppError.Network -> stringResource(R.string.common_network_error)
        AppError.Server -> stringResource(R.string.common_server_error)
        is AppError.Biz -> message.toUserFacingErrorMessage().let { mapped ->
            if (mapped.startsWith("biz_")) {
                stringResource(R.string.common_unknown_error)
            } else {
                mapped
            }
        }
        AppError.Unknown -> stringResource(R.string.common_unknown_error)
    }
}

/**
 * The preview passes the same id for both messages, so it shows the two-line layout with the
 * 240×180 dp icon.
 */
@Preview(showBackground = true)
@Composable
fun  BilliardEmptyMatchContentPreview(){
    BilliardEmptyMatchContent(
        message=R.string.common_auth_error,
        message2 = R.string.common_auth_error,
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = BilliardTheme.colors.surface
    )
}
